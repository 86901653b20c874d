package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.emailauth.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** Runs in a sandbox of its own, so that no other test has created a session or signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalvovan.emailauth")
public class EmailAuthBeforeSessionTest {
    // E3 and E4, before the session starts and before the player signs in.
    @Test
    public void emailAuthNeedsTheSessionAndTheGameToken() {
        // With no session yet, execute returns -1 and the token and values stay empty.
        Request request = new Request();
        request.action = EmailAuth.GET_USER;
        assertEquals(-1, EmailAuth.execute(request));
        assertEquals("", EmailAuth.getToken().accessToken);
        assertFalse(EmailAuth.getToken().isSessionValid());
        assertTrue(EmailAuth.getValues(Collections.singleton("userKey")).isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Session.createSession(activity));
        // Once a session exists, a null request returns -2 instead.
        assertEquals(-2, EmailAuth.execute(null));
        AtomicReference<Result> result = new AtomicReference<>();
        // The callback runs before connectToChannel returns, so result is read without waiting.
        // Without a sign-in, the code is 196609.
        Session.connectToChannel(EmailAuth.CHANNEL_NAME, (r, players) -> result.set(r));
        assertEquals(196609, result.get().getCode());
    }
}
