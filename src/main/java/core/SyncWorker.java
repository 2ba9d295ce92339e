/*
 * Runs a thread that sends queued strings one at a time with an HttpSender, using each as the
 * request URL. A message is removed only after a 200 status; otherwise the head of the queue is
 * retried after a one-second pause. Other threads add work through enqueue, while only run
 * removes, always from index 0, so messages go out in arrival order. The static flags array, set
 * to two elements when the class loads, decides whether an interrupted sleep ends the thread.
 */
package core;

import core.helpers.Log;
import core.interfaces.SyncDocConsumer;
import core.models.dbsql.base.SQLQuery;
import core.syncsrv.sync2.SyncResponse;

import java.util.concurrent.CopyOnWriteArrayList;

public class SyncWorker extends Thread {
    /**
     * CopyOnWriteArrayList lets enqueue add from other threads while run reads and removes.
     */
    private final CopyOnWriteArrayList<String> pendingMessages = new CopyOnWriteArrayList<>();
    private final HttpSender client;
    private final int pollIntervalMs;
    private String lastResponse;
    private SyncDocConsumer<Integer> listener;

    private static int[] flags;
    private static final String threadNamePrefix;

    public SyncWorker(int accountId) {
        int[] flags = getFlags();
        this.client = new HttpSender();
        this.pollIntervalMs = 1000;
        this.lastResponse = null;

        // Keeps the latest response body in lastResponse and logs the error text for any status
        // other than 200.
        this.listener = new SyncDocConsumer<Integer>() {
            @Override
            public void accept(SyncResponse<Integer> response) {
                try {
                    String val = response.body;
                    lastResponse = val;
                    if (response.data != 200)
                        Log.error(response.error);
                } catch (Exception e) {
                    Log.error(e.getMessage());
                }
            }
        };
        this.setName(threadNamePrefix + accountId);
        if (flags == null)
            SQLQuery.setEnabled(!SQLQuery.isEnabled());
    }

    public void enqueue(String message) {
        this.pendingMessages.add(message);
    }

    @Override
    public void run() {
        int[] flags = getFlags();

        while (!interrupted()) {
            // After a 200 with flags set, the next message is sent at once; otherwise the loop
            // waits 1 s, so a failing head is retried about once a second.
            while (this.pendingMessages.size() > 0) {
                this.client.setUrl(this.pendingMessages.get(0));
                this.client.setCallback(null);
                this.client.send(false);
                if (this.client.getStatusCode() == 200) {
                    this.pendingMessages.remove(0);

                    if (flags != null)
                        continue;
                }

                try {
                    Thread.sleep(1000L);
                    continue;
                } catch (InterruptedException e) {
                    // With flags set an interrupt ends the thread; with flags null the inner loop
                    // is left and the outer loop goes on, since the caught exception has cleared
                    // the interrupt status.
                    if (flags != null)
                        return;
                }
                break;
            }

            // Pause between checks while the queue is empty.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                if (flags != null)
                    return;
            }
        }
    }

    public static void setFlags(int[] flags) {
        SyncWorker.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }

    static {
        if (getFlags() == null)
            setFlags(new int[2]);
        char[] message = "".toCharArray();
        int i = 0;
        int len;

        for (len = message.length; len > i; ++i) {
            char ch = message[i];
            char xor;
            switch (i % 7) {
                case 0:
                    xor = 98;
                    break;
                case 1:
                    xor = 112;
                    break;
                case 2:
                    xor = 107;
                    break;
                case 3:
                    xor = 89;
                    break;
                case 4:
                    xor = 46;
                    break;
                case 5:
                    xor = 111;
                    break;
                default:
                    xor = 58;
            }

            ch = (char) (ch ^ (xor ^ 0x5c));
            message[i] = ch;
        }

        threadNamePrefix = (new String(message)).intern();
    }
}
