/*
 * Runs one task per QueryParams entry for each input item. If no entries are set, it runs a single
 * task with null params instead. Tasks go one at a time to a single-thread pool, and each is
 * polled until it finishes. A non-null result is appended to result when result is a list, and
 * otherwise replaces it. The listener is told after every task, and a failed task is stored as a
 * failed Response. executeAndNotify sets requests before calling execute and then passes the final
 * result to a caller's consumer, while executeAsync does the same on a new thread.
 */
package core.helpers;

import core.models.dbsql.base.SQLQuery;
import core.syncsrv.sync2.SyncResponse;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncRequestExecutor<X> {
    private static final String debugTag;
    /**
     * Static and shared by every instance. When it is non-null, execute, buildTasks and
     * QueryParams.fromSettings stop after their first element.
     */
    private static String currentKey;
    QueryParams[] requests;
    /**
     * Applied to every task just before it is submitted.
     */
    private core.rk7.HttpClient.SendMode method = core.rk7.HttpClient.SendMode.POST;
    private RkConnectCallback options;
    private X result;
    /**
     * Replaced through setListener. The default only logs debugTag and ignores the response.
     */
    private core.interfaces.SyncDocConsumer<X> listener = response -> Log.debug(debugTag);

    static {
        if (getCurrentKey() != null) {
            setCurrentKey("");
        }

        // Decodes the default debug message.
        char[] debugChars = "".toCharArray();
        for (int i = 0, len = debugChars.length; i < len; i++) {
            char ch = debugChars[i];
            char mask;
            switch (i % 7) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 127;
                    break;
                case 4:
                    mask = 123;
                    break;
                case 5:
                    mask = 'p';
                    break;
                default:
                    mask = 91;
                    break;
            }
            // Each char is XORed with a mask picked by its index modulo 7, combined with a fixed
            // constant.
            debugChars[i] = ((char) (ch ^ (mask ^ 'D')));
        }
        debugTag = new String(debugChars).intern();
    }

    /**
     * The for loop over requests dereferences the field, so requests must be set before this is
     * called, as executeAndNotify does.
     */
    public <T> void execute(T input) {
        String key = getCurrentKey();
        // A fresh single-thread pool per call, so tasks run strictly in submission order.
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        ArrayList<RequestTask> tasks = new ArrayList<>();
        for (QueryParams r : requests) {
            if (key != null) {
                // Flips SQLQuery's enabled flag at most once per call, and only when requests is
                // non-empty and key is non-null.
                SQLQuery.setEnabled(!SQLQuery.isEnabled());
                break;
            }
        }
        // An ArrayList input is expanded into tasks for each element, and any other input,
        // including null, becomes tasks for itself. When key is set, only the first element is
        // used.
        if(input instanceof ArrayList)
            for(Object i : (ArrayList)input) {
                buildTasks(tasks, i);
                if (key != null)
                    break;
            }
        else
            buildTasks(tasks, input);

        for (RequestTask task : tasks) {
            Object res = null;
            task.callback = options;
            task.setMethod(method);
            Future future = threadPool.submit(task);
            // Polls every 100 ms instead of blocking. An interrupt is swallowed and polling
            // resumes, unless key is non-null, in which case control goes straight to
            // future.get().
            while(future.isDone() == false)
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    if (key != null) {
                        break;
                    }
                }
            }

            try {
                res = future.get();
                if (res != null)
                {
                    // Results are accumulated only when result already holds an ArrayList.
                    // Otherwise tasks returning A then B leave result as B. A null task result
                    // keeps the previous value, but the listener is still notified with it.
                    if(result instanceof ArrayList)
                    {
                        ((ArrayList)result).add(res);
                        if(key != null)
                            result = (X) res;
                    }
                    else
                        result = (X) res;
                }
                notifyListener(result);
            } catch (InterruptedException | ExecutionException e) {
                // The failure is stored in result whatever X is, so the listener sees a
                // Response<String> flagged failed and carrying the exception message. A later
                // successful task overwrites it.
                Response<String> failed = new Response<>();
                failed.failed = true;
                failed.message = e.getMessage();
                result = (X) failed;
                notifyListener(result);
            }
            if (key != null) {
                break;
            }
        }
        // Every future is already done at this point, so there is nothing left to wait for.
        threadPool.shutdown();
    }

    /**
     * The listener parameter hides the field. The field listener gets one notification per task,
     * while this consumer gets only the final result, once.
     */
    public <T> void executeAndNotify(T input, QueryParams[] queries, core.interfaces.SyncDocConsumer<X> listener) {
            requests = queries;
            execute(input);
            X o = getResult();
            if (listener != null) {
                listener.accept(new SyncResponse<>(null, null, o));
            }
        }

    /**
     * Adds one task per QueryParams for this input, or a single task with null params when
     * requests is null or empty. When the key is non-null, the first params task is followed by an
     * extra null-params task, because the early return is skipped.
     */
    private <T> void buildTasks(ArrayList<RequestTask> tasks, T input) {
        String g = getCurrentKey();

        if (requests != null && requests.length > 0) {
            for (QueryParams r : requests) {
                tasks.add(new RequestTask(input, new core.rk7.HttpClient(), r));

                if (g != null) {
                    break;
                }
            }
            if (g == null) {
                return;
            }
        }
        tasks.add(new RequestTask(input, new core.rk7.HttpClient(), null));
    }

    public <T> void executeAsync(T input, QueryParams[] queries, core.interfaces.SyncDocConsumer<X> listener) {
            executeInThread(input, queries, listener);
    }

    public X getResult() {
        return result;
    }

    /**
     * Starts a new thread per call and returns no handle to it. Overlapping calls on one instance
     * share the requests and result fields.
     */
    private <T> void executeInThread(T input, QueryParams[] queries, core.interfaces.SyncDocConsumer<X> listener) {
        Thread thread = new Thread(() -> {
                executeAndNotify(input, queries, listener);
            }
        );
        thread.start();
    }

    protected void setListener(core.interfaces.SyncDocConsumer<X> listener) {
        this.listener = listener;
    }

    private void notifyListener(X result) {
        if (listener != null) {
            listener.accept(new SyncResponse<>(null, null, result));
        }
    }

    public void setConfig(RkConnectCallback options) {
        this.options = options;
    }

    public static String getCurrentKey() {
        return currentKey;
    }

    public static void setCurrentKey(String currentKey) {
        AsyncRequestExecutor.currentKey = currentKey;
    }
}
