/*
 * Runs a background thread that publishes one service instance through a Connector and holds it
 * while the running flag stays set. The instance is built from a ClassNameParser endpoint, a
 * dnsjava host Name, the machine's local IPv4 addresses and the port given to startWorker. On
 * leaving its loop the worker disconnects that endpoint and closes the connector. startWorker,
 * stopWorker and ParseRunnable share only the static fields workerThread, port, running,
 * connection and endpoint, so stopWorker acts only on a thread that startWorker has created. The
 * thread name and the worker's host, endpoint and log texts are rebuilt by XOR loops in the static
 * initializers.
 */
package core;

import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.dbsql.base.SQLQuery;

import java.net.InetAddress;

import net.ClassNameParser;
import net.ServiceInstance;
import net.Connector;

import org.xbill.DNS.Name;

public final class NetworkConnector {
    /**
     * Created fresh by each run of the worker and used by it for connect, disconnect and close.
     */
    private static Connector connection;
    private static SQLQuery[] connectionHandles;
    private static ClassNameParser endpoint;

    private static final String threadName;
    /**
     * Always the thread made by the latest startWorker call; stopWorker interrupts only this one.
     */
    private static Thread workerThread;
    /**
     * Set true by the worker only when connect returns a non-null instance; the keep-alive loop in
     * run exits once it is false.
     */
    private static boolean running;
    /**
     * Written by startWorker before Thread.start, which makes the value visible to the worker
     * thread when it reads it.
     */
    private static int port;
    private static final Runnable runner;

    static {
        if (getConnectionHandles() != null) {
            setConnectionHandles(new SQLQuery[4]);
        }
        char[] chars = "".toCharArray();
        int lenChars = chars.length;
        // Each char is XORed with a key picked by its position modulo 7 combined with 0x33, so the
        // key pattern repeats every seven chars.
        for (int k = 0; lenChars > k; ++k) {
            int xorPos = k % 7;
            int key;
            switch (xorPos) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 7;
                    break;
                case 4:
                    key = 102;
                    break;
                case 5:
                    key = 46;
                    break;
                default:
                    key = 35;
            }
            char encodedChr = chars[k];
            chars[k] = (char) (encodedChr ^ (key ^ 0x33));
        }
        threadName = new String(chars).intern();
        running = false;
        port = 0;
        // One runnable instance is shared by every thread startWorker creates.
        runner = new NetworkConnector.ParseRunnable();
    }

    public static void stopWorker() {
        getConnectionHandles();

        try {
            // If startWorker was never called, workerThread is null; the NullPointerException is
            // caught here and its message logged, and running is still cleared below.
            workerThread.interrupt();
        } catch (Exception e) {
            Log.error(e.getMessage());
        }

        // Cleared after the interrupt, so a worker that handles the interrupt before this write
        // may sleep one more 5 s pass before it leaves its loop.
        running = false;
        if (!SQLQuery.isEnabled()) {
            setConnectionHandles(new SQLQuery[5]);
        }
    }

    /**
     * Builds a new thread around the shared runner, names it, stores the port and starts it; any
     * exception is printed rather than passed to the caller.
     */
    public static void startWorker(int port1) {
        try {
            workerThread = null;
            workerThread = new Thread(runner);
            workerThread.setName(threadName);
            port = port1;
            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setConnectionHandles(SQLQuery[] connectionHandles) {
        NetworkConnector.connectionHandles = connectionHandles;
    }

    public static SQLQuery[] getConnectionHandles() {
        return connectionHandles;
    }

    private static final class ParseRunnable implements Runnable {
        private static final String[] strings;

        @Override
        public void run() {
            // Handles are read once, so later setConnectionHandles calls do not change which
            // branches this run takes.
            SQLQuery[] handles = NetworkConnector.getConnectionHandles();

            try {
                // Indexes 0 and 1 hold the host name and endpoint text; indexes 2 to 6 are text
                // written to the log.
                String[] decoded = ParseRunnable.strings;
                NetworkConnector.endpoint = new ClassNameParser(decoded[1]);
                Name host = new Name(decoded[0]);
                InetAddress[] address = CommonHelper.getLocalIpv4Addresses();
                String[] options = new String[]{""};
                int actionDelay = 5000;
                NetworkConnector.connection = new Connector();
                // Carries the endpoint, the port from startWorker, the host Name, all local IPv4
                // addresses and a single option entry.
                ServiceInstance service = new ServiceInstance(NetworkConnector.endpoint, 0, 0, NetworkConnector.port, host, address, options);
                ServiceInstance status = NetworkConnector.connection.connect(service);
                // A null result means no instance was connected; this branch leaves running
                // untouched, so when it is false the loop below is skipped and disconnect follows
                // at once.
                if (status != null) {
                    Log.debug(decoded[5] + status);
                    NetworkConnector.running = true;

                    if (handles != null) {
                        // Flips the global SQLQuery enabled flag, so each successful connect with
                        // non-null handles inverts it once.
                        SQLQuery.setEnabled(!SQLQuery.isEnabled());
                        Log.debug(ParseRunnable.strings[4]);
                    }
                } else {
                    Log.debug(ParseRunnable.strings[4]);
                }

                while (NetworkConnector.running && !NetworkConnector.workerThread.isInterrupted()) {
                    try {
                        Thread.sleep(actionDelay);
                        continue;
                    } catch (InterruptedException e) {
                        if (handles == null) {
                            continue;
                        }
                    }
                    break;
                }

                // Reached whether or not connect succeeded, with the same endpoint object.
                boolean result = NetworkConnector.connection.disconnect(NetworkConnector.endpoint);
                if (result) {
                    Log.debug(ParseRunnable.strings[3] + NetworkConnector.endpoint);
                    if (handles != null) {
                        Log.debug(ParseRunnable.strings[2]);
                    }
                } else {
                    Log.debug(ParseRunnable.strings[2]);
                }

                NetworkConnector.connection.close();
            } catch (Exception e) {
                // Any failure from connect through close ends the run with one log line, so close
                // is skipped when an earlier step throws.
                Log.error(ParseRunnable.strings[6] + e.getMessage());
            }

        }

        static {
            // Fills seven slots from two length-prefixed blocks: each chunk is
            // key.substring(start, start + chunkLength), XORed by position modulo 7 with the salt,
            // and the char just after a chunk gives the next chunk's length.
            String[] decoded = new String[7];
            String key = "";
            int limit = 160;
            // The first chunk covers offsets 0 to 19; the char at offset 20 gives the second
            // chunk's length, and that chunk starts at offset 21.
            char chunkLength = '\u0014';
            int end = -1;
            int index = 0;

            outer:
            while (true) {
                // The first block uses salt 90 and ends at limit 160; the second uses salt 10 and
                // ends at limit 46.
                int salt = 90;
                int start = end + 1;
                String value = key.substring(start, start + chunkLength);
                int pass = -1;

                while (true) {
                    char[] chars = value.toCharArray();
                    int lenChars = chars.length;

                    for (int k = 0; lenChars > k; ++k) {
                        int xorPos = k % 7;
                        int xorKey;
                        switch (xorPos) {
                            case 0:
                                xorKey = 31;
                                break;

                            case 1:
                                xorKey = 125;
                                break;

                            case 2:
                                xorKey = 115;
                                break;

                            case 3:
                                xorKey = 8;
                                break;

                            case 4:
                                xorKey = 56;
                                break;

                            case 5:
                                xorKey = 27;
                                break;

                            default:
                                xorKey = 10;
                        }

                        char encodedChr1 = chars[k];
                        chars[k] = (char) (xorKey ^ salt ^ encodedChr1);
                    }

                    String decodedStr = (new String(chars)).intern();
                    int nextIndex = index + 1;
                    int next;
                    // pass is -1 for every chunk of the first block, because each break returns to
                    // the outer loop that resets it; it becomes 0 only once the second block
                    // starts.
                    if (pass != 0) {
                        decoded[index] = decodedStr;
                        end = start + chunkLength;
                        if (end < limit) {
                            chunkLength = key.charAt(end);
                            index = nextIndex;
                            break;
                        }
                        // continue with the second encoded block
                        limit = 46;
                        index = nextIndex;
                        next = -1;
                        chunkLength = '(';
                        key = "";
                    } else {
                        decoded[index] = decodedStr;
                        next = start + chunkLength;
                        // Reaching the second block's limit publishes the array and leaves both
                        // loops, the only way this initializer ends.
                        if (next >= limit) {
                            strings = decoded;
                            break outer;
                        }
                        chunkLength = key.charAt(next);
                        index = nextIndex;
                    }

                    start = next + 1;
                    value = key.substring(start, start + chunkLength);
                    salt = 10;
                    pass = 0;
                }
            }
        }
    }
}
