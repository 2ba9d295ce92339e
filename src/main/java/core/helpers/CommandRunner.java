/*
 * Builds a command line once in a static initializer and runs it as an external process, reading
 * its standard output. The output is cut and trimmed before run returns it. run is the only public
 * entry point, and every call starts a new process.
 */
package core.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandRunner {
    private static final String commandText;

    static {
        char[] data = "".toCharArray();
        int length = data.length;

        // Each char is XORed with a key chosen by its position modulo 7, combined with 0x46.
        // Applying the same XOR a second time restores the input.
        for (int i = 0; length > i; ++i) {
            char ch = data[i];
            int key;
            switch (i % 7) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 6;
                    break;
                case 4:
                    key = 75;
                    break;
                case 5:
                    key = 86;
                    break;
                default:
                    key = 62;
            }

            data[i] = (char) (ch ^ (key ^ 0x46));
        }

        // Interned once, so every call to run uses the same command text.
        commandText = (new String(data)).intern();
    }

    private static String exec2(String commandString) {
        String result = "";
        // A null result limits the read loop to one line. Any other value reads the output to its
        // end.
        int[] m_startCheckFlag = MachineIdHelper.getCheckFlags();
        StringBuffer buffer = new StringBuffer();

        try {
            Runtime runnable = Runtime.getRuntime();
            Process process = runnable.exec(commandString);

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String info = null;
            while ((info = reader.readLine()) != null) {
                buffer.append(info);
                buffer.append("\n");
                // Без флагов читается только первая строка
                if (null == m_startCheckFlag) {
                    break;
                }
            }

            String returnValue = buffer.toString();
            // Cuts off everything before the first newline, which removes the first output line.
            // trim then strips the newline left at the front and any trailing whitespace.
            returnValue = returnValue.substring(
                    returnValue.indexOf("\n"),
                    returnValue.length()
            ).trim();

            result = returnValue;

        } catch (IOException e) {
        }

        return result;
    }

    public static String run() {
        String result;

        result = execDefault();
        result = result.replace("", "");

        return result;
    }

    private static String execDefault() {
        return exec2(commandText);
    }
}
