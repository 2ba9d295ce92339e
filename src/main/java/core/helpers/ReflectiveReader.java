package core.helpers;

/**
 * Reads the id of this process: through android.os.Process on Android, else through ProcessHandle.
 * Both are looked up by reflection, so the class loads on either platform.
 */
public class ReflectiveReader {

    public static int readValue() {
        try {
            return (Integer) Class.forName("android.os.Process").getMethod("myPid").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            try {
                Class<?> handle = Class.forName("java.lang.ProcessHandle");
                Object current = handle.getMethod("current").invoke(null);
                return (int) (long) (Long) handle.getMethod("pid").invoke(current);
            } catch (ReflectiveOperationException | RuntimeException e2) {
                Log.error(e2.getMessage());
                return -1;
            }
        }
    }
}
