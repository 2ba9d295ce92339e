/*
 * Keeps a static array of operation notification names inside the nested Kind class, read through
 * getNames.
 */
package core.helpers;

/**
 * The operation notifications of AppSettings.senders.operations.
 */
public class OperationTypes {

    public static class Kind {
        private static String[] names;

        public static String[] getNames() {
            return names;
        }
    }
}
