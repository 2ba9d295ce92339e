/*
 * Checks that an exception thrown by the configured request function does not escape
 * executeAndNotify but reaches the listener as a failed Response carrying a message.
 */
package core.helpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The cash group requests of the RK7 command broadcast (QueryExecutor), one task per cash group. */
public class AsyncRequestExecutorTest {

    @Test
    public void failedRequestTaskReachesTheListenerAsAFailedResponse() {
        AsyncRequestExecutor<Response<String>> executor = new AsyncRequestExecutor<>();
        executor.setConfig(helper -> {
            throw new IllegalStateException("no connection");
        });
        AtomicReference<Response<String>> answer = new AtomicReference<>();
        executor.executeAndNotify("<RK7Query/>", new QueryParams[]{new QueryParams()}, response -> answer.set(response.data));
        // Reading answer right after the call means the listener must have run before
        // executeAndNotify returned.
        assertNotNull(answer.get());
        assertTrue(answer.get().failed);
        assertNotNull(answer.get().message);
    }
}
