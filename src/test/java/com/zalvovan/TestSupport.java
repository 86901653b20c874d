package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalvovan.emailauth.Request;
import com.zalvovan.emailauth.Response;
import com.zalvovan.server.StandInServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server once per test JVM, and signs the SDK in against it. */
public final class TestSupport {
    /**
     * Shared by every test class in this JVM, so all of them sign in against one server; only
     * server() reads or sets it.
     */
    private static StandInServer server;

    private TestSupport() {
    }

    /**
     * Synchronized so that concurrent first callers start one server, not two. A failed start
     * becomes unchecked, so tests need not declare IOException.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Idles the main looper, letting background requests run, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // A ten-second limit: the assert fails the test instead of looping forever when the
        // condition never holds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs what background work has posted to the main looper; the short sleep lets
            // that work move on between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An activity with a created session, signed in against the stand-in server. */
    public static Activity signIn() {
        return signIn(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Creates the session on the activity, and signs in against the stand-in server. */
    public static Activity signIn(Activity activity) {
        // The game code and URL are set before the session is created, so that the session and
        // sign-in go to this server.
        Configuration.setGameCode("stonemmogb");
        Configuration.setGMC2Url(server().getGmc2Url());
        assertTrue(Session.createSession(activity));
        AtomicReference<Result> result = new AtomicReference<>();
        Session.signIn(result::set);
        await(() -> result.get() != null);
        assertTrue(result.get().toString(), result.get().isSuccess());
        return activity;
    }

    /** Runs an action through EmailAuth.execute with the params as key, value pairs; the reference gets the callback's Response. */
    public static AtomicReference<Response> emailAuth(int action, String... params) {
        Map<String, Object> map = new HashMap<>();
        // Params are read in key, value pairs: ("a", "1", "b", "2") gives {a=1, b=2}. A repeated
        // key keeps its last value. An odd count throws on the last key.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        AtomicReference<Response> answer = new AtomicReference<>();
        Request request = new Request();
        request.action = action;
        request.params = map;
        request.callback = answer::set;
        // The tests expect 1 from execute. The Response comes later through the callback, so
        // callers await a non-null answer.
        assertEquals(1, EmailAuth.execute(request));
        return answer;
    }
}
