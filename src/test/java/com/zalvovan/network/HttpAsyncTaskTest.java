/*
 * Runs HttpAsyncTask against a socket that accepts the connection and never answers, against a
 * port with no listener, and against the test server. It checks the result code for each failure
 * and that one task instance can be executed only once. The get helper blocks until the task's
 * callback has delivered a Result.
 */
package com.zalvovan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    /**
     * Starts a GET and polls until the callback has stored its Result, so the caller always
     * receives the finished result.
     */
    private static Result get(String url) {
        AtomicReference<Result> result = new AtomicReference<>();
        new HttpAsyncTask(url, "GET").execute((r, body) -> result.set(r));
        TestSupport.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void errorPaths() throws Exception {
        int timeOut = Configuration.getHttpTimeOutSec();
        // Port 0 lets the system pick a free port, and the socket is never accepted from, so the
        // request gets no reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Accepts the connection and never answers.
            Configuration.setHttpTimeOutSec(1);
            // With the timeout at 1 second, the unanswered request must end with this code.
            assertEquals(65540, get("http://127.0.0.1:" + silent.getLocalPort() + "/").getCode());
        } finally {
            // Restores the global timeout so that later tests are not left with 1 second.
            Configuration.setHttpTimeOutSec(timeOut);
        }
        // Binding and then closing a socket yields a local port that nothing listens on, so the
        // next request's connection fails and must give this second code.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(65539, get("http://127.0.0.1:" + closed.getLocalPort() + "/").getCode());

        HttpAsyncTask task = new HttpAsyncTask(TestSupport.server().getBaseUrl() + "/gmc2", "GET");
        // The first execute, with query parameters, starts the task, and the second call on the
        // same instance must be rejected.
        task.execute(Collections.singletonMap("gameCode", "stonemmogb"), (r, body) -> { });
        try {
            task.execute((r, body) -> { });
            fail("a second execute must throw");
        } catch (IllegalStateException expected) {
            // GuildNetwork maps this to 196609.
        }
    }
}
