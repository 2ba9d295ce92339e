package core.helpers;

/**
 * The tasks run when auto start is on. This checkout holds none of them, so start only logs.
 */
public class AutoStartTasks {

    public static void start() {
        Log.info(AutoStartTasks.class.getSimpleName());
    }
}
