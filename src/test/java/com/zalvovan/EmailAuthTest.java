/*
 * Runs EmailAuth actions and channel calls against the StandInServer under Robolectric, after
 * TestSupport has signed the session in. run hands one action to TestSupport.emailAuth and blocks
 * until its callback has delivered a Response. newAccount signs up a fresh address, which also
 * makes that account's token the current one. connect links the e-mail channel through Session
 * and, on success, checks that only the session's own player is reported; storedToken reads the
 * channel token kept on the device. The tests share static EmailAuth and Session state and depend
 * on the order of their steps.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.emailauth.EmailAuthImpl;
import com.zalvovan.emailauth.EmailAuthToken;
import com.zalvovan.emailauth.Response;
import com.zalvovan.server.StandInServer;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EmailAuthTest {
    /**
     * Static, so it keeps counting across tests; with the nanoTime reading it keeps two generated
     * addresses from ever being equal.
     */
    private static int accounts;

    /** Runs one request through EmailAuth.execute and waits for its callback. */
    private static Response run(int action, String... params) {
        // The callback fills the reference later, so polling until it is non-null is what turns
        // the asynchronous action into a blocking call.
        AtomicReference<Response> answer = TestSupport.emailAuth(action, params);
        TestSupport.await(() -> answer.get() != null);
        return answer.get();
    }

    private static String newAccount() {
        String email = "player" + (++accounts) + "." + System.nanoTime() + "@example.com";
        assertEquals(0, run(EmailAuth.SIGN_UP, "emailAddress", email, "password", "pw1").resultCode);
        return email;
    }

    private static Result connect() {
        AtomicReference<Result> result = new AtomicReference<>();
        AtomicReference<List<String>> players = new AtomicReference<>();
        // The player list is set before the Result because the wait below polls only the Result;
        // in the other order the check could read a list not yet set.
        Session.connectToChannel(EmailAuth.CHANNEL_NAME, (r, ids) -> {
            players.set(ids);
            result.set(r);
        });
        TestSupport.await(() -> result.get() != null);
        if (result.get().isSuccess()) {
            assertEquals(Collections.singletonList(Session.getInstance().getPlayerID()), players.get());
        }
        return result.get();
    }

    private static String storedToken() {
        // The tests compare this device-side value with the in-memory token: it reads null after a
        // disconnect and empty after a refused or expired token.
        Context context = ActivityManager.getInstance().getApplicationContext();
        return ChannelDataManager.getChannelToken(context, EmailAuth.CHANNEL_NAME);
    }

    // E1
    @Test
    public void restActionsAnswerWithTheServersResult() {
        // The e-mail actions need a started session and the game token, which
        // EmailAuthBeforeSessionTest shows they refuse without.
        TestSupport.signIn();
        String email = "new." + System.nanoTime() + "@example.com";
        // An address never signed up reports NONE; after sign-up and sign-in the same query
        // reports DONE.
        assertEquals("NONE", run(EmailAuth.GET_EMAIL_STATUS, "emailAddress", email).resultData.get("registrationStatus"));

        Response signUp = run(EmailAuth.SIGN_UP, "emailAddress", email, "password", "secret");
        assertEquals(0, signUp.resultCode);
        // A second sign-up with the same address gets the server's code 20002, whatever the
        // password.
        assertEquals(20002, run(EmailAuth.SIGN_UP, "emailAddress", email, "password", "other").resultCode);
        Response signIn = run(EmailAuth.SIGN_IN, "emailAddress", email, "password", "secret");
        assertEquals("Success", signIn.resultMessage);
        assertEquals(signUp.resultData.get("userKey"), signIn.resultData.get("userKey"));
        assertEquals(email, run(EmailAuth.GET_USER).resultData.get("emailAddress"));
        assertEquals("DONE", run(EmailAuth.GET_EMAIL_STATUS, "emailAddress", email).resultData.get("registrationStatus"));
        assertEquals(email.substring(0, email.indexOf('@')), run(EmailAuth.GET_PROFILE).resultData.get("nickname"));

        // Refreshing with the sign-in's refresh token must succeed and issue a different access
        // token.
        Response refreshed = run(EmailAuth.REFRESH_ACCESS_TOKEN, "refreshToken", (String) signIn.resultData.get("refreshToken"));
        assertEquals(0, refreshed.resultCode);
        assertNotEquals(signIn.resultData.get("accessToken"), refreshed.resultData.get("accessToken"));

        assertEquals(0, run(EmailAuth.SEND_PASSWORD_CHANGE_EMAIL, "emailAddress", email).resultCode);
        // The server keeps each mail it was asked to send; the last one must be addressed to this
        // account.
        List<JSONObject> mails = TestSupport.server().emailAuth.sentMails;
        assertEquals(email, mails.get(mails.size() - 1).optString("emailAddress"));

        // A wrong password gives the server's code and keeps the token held.
        String held = EmailAuth.getToken().accessToken;
        Response wrong = run(EmailAuth.SIGN_IN, "emailAddress", email, "password", "wrong");
        assertEquals(20001, wrong.resultCode);
        assertEquals("wrong password", wrong.resultMessage);
        assertEquals(held, EmailAuth.getToken().accessToken);
    }

    // E3
    @Test
    public void signInGivesTokenAndValues() {
        TestSupport.signIn();
        String email = newAccount();
        Response signIn = run(EmailAuth.SIGN_IN, "emailAddress", email, "password", "pw1");
        // getToken reflects the latest sign-in: same access token and user key as its response.
        EmailAuthToken token = EmailAuth.getToken();
        assertEquals(signIn.resultData.get("accessToken"), token.accessToken);
        assertEquals(signIn.resultData.get("userKey"), token.userKey);
        assertTrue(token.isSessionValid());
        // expiresIn holds an absolute time in epoch milliseconds, so it must lie more than
        // 3,500,000 ms past the current time.
        assertTrue(token.expiresIn > System.currentTimeMillis() + 3500 * 1000L);

        // Keys with no value are left out rather than mapped to null: three keys asked, two
        // returned.
        Map<String, Object> values = EmailAuth.getValues(new HashSet<>(Arrays.asList("userKey", "emailAddress", "unknown")));
        assertEquals(2, values.size());
        assertEquals(token.userKey, values.get("userKey"));
        assertEquals(email, values.get("emailAddress"));

        // The values are the token's account's: another account's sign-in replaces them, sign-out clears them.
        assertEquals(0, run(EmailAuth.GET_PROFILE).resultCode);
        String other = newAccount();
        // Asking for nickname shows that the first account's GET_PROFILE data did not carry over:
        // only emailAddress comes back.
        values = EmailAuth.getValues(new HashSet<>(Arrays.asList("emailAddress", "nickname")));
        assertEquals(Collections.singletonMap("emailAddress", other), values);
        // A null callback is accepted here, and disconnect alone must empty the values.
        Session.disconnectFromChannel(EmailAuth.CHANNEL_NAME, null);
        assertTrue(EmailAuth.getValues(Collections.singleton("emailAddress")).isEmpty());
    }

    // E4: connect, the link on the platform server, disconnect, and an expired token.
    @Test
    public void connectLinksThePlayerAndDisconnectClears() {
        StandInServer server = TestSupport.server();
        TestSupport.signIn();
        newAccount();
        String userKey = EmailAuth.getToken().userKey;
        assertTrue(connect().isSuccess());
        assertEquals(EmailAuth.getToken().accessToken, storedToken());
        // The first connect must create the link on the platform server with a POST that carries
        // the e-mail user key as channel id.
        assertTrue(server.requests.contains("POST /auth/channel?channelId=" + userKey));
        // The link is kept: the second connect finds the player by lookup.
        int requests = server.requests.size();
        assertTrue(connect().isSuccess());
        // Only requests made after the saved count are inspected; none of them may be a POST, so
        // the link is not created a second time.
        assertFalse(server.requests.subList(requests, server.requests.size()).toString().contains("POST"));

        // An array slot is enough here because the assert that follows relies on disconnect
        // calling back before it returns.
        Result[] disconnected = new Result[1];
        Session.disconnectFromChannel(EmailAuth.CHANNEL_NAME, r -> disconnected[0] = r);
        assertTrue(disconnected[0].isSuccess());
        assertNull(storedToken());
        assertEquals("", EmailAuth.getToken().accessToken);

        // An expired token is cleared, and connecting with it is refused.
        assertEquals(0, run(EmailAuth.REFRESH_ACCESS_TOKEN, "refreshToken",
                (String) EmailAuth.getValues(Collections.singleton("refreshToken")).get("refreshToken")).resultCode);
        // The refresh gives a valid token again, so this connect succeeds and sets up the expiry
        // case.
        assertTrue(connect().isSuccess());
        // Writing expiresIn one millisecond into the past makes the token count as expired without
        // any waiting.
        EmailAuth.getToken().expiresIn = System.currentTimeMillis() - 1;
        Result expired = connect();
        // Refused with 196609, the same code EmailAuthBeforeSessionTest gets when connecting with
        // no e-mail sign-in.
        assertEquals(196609, expired.getCode());
        // Unlike disconnect, which leaves null, the refused token stays stored as an empty string.
        assertEquals("", storedToken());
        assertEquals("", EmailAuth.getToken().accessToken);
        assertEquals("", EmailAuth.getToken().userKey);
    }

    // E4: autoSignIn at Session.signIn, and which failures clear the stored token.
    @Test
    public void sessionSignInRenewsTheStoredToken() throws Exception {
        StandInServer server = TestSupport.server();
        TestSupport.signIn();
        newAccount();
        assertTrue(connect().isSuccess());
        String first = storedToken();
        TestSupport.signIn();
        // Session sign-in renews the e-mail token in the background, so the stored value is polled
        // until it differs from the first.
        TestSupport.await(() -> !first.equals(storedToken()));
        String second = EmailAuth.getToken().accessToken;
        assertEquals(second, storedToken());
        assertTrue(EmailAuth.getToken().isSessionValid());

        // An unreachable e-mail server is another failure: the token is kept.
        String emailAuthUrl = server.settings.get("emailAuthUrl");
        // Binding port 0 picks a free port; closing it leaves a local address with nothing
        // listening, so the e-mail request cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Only log entries written after this count are searched, so an older 65539 entry cannot
        // end the wait early.
        int logs = server.logs.size();
        try {
            server.settings.put("emailAuthUrl", "http://127.0.0.1:" + closed.getLocalPort());
            TestSupport.signIn();
            TestSupport.await(() -> server.logs.subList(logs, server.logs.size()).toString().contains("\"resultCode\":65539"));
        } finally {
            // Restored in finally so the sign-ins later in this test reach the real e-mail
            // endpoint again, even after a failed wait.
            server.settings.put("emailAuthUrl", emailAuthUrl);
        }
        assertEquals(second, storedToken());

        // The server's 20007 (expired on its side) clears it.
        TestSupport.signIn();
        // Waiting for a fresh stored token first makes the expire call below hit the token that
        // autoSignIn will send.
        TestSupport.await(() -> !second.equals(storedToken()));
        server.emailAuth.expire(storedToken());
        AtomicReference<Result> result = new AtomicReference<>();
        EmailAuthImpl.getInstance().autoSignIn((r, name) -> result.set(r));
        TestSupport.await(() -> result.get() != null);
        // The server's 20007 reaches the callback as 65538 with the server's message, and both the
        // stored and the in-memory token are emptied.
        assertEquals(65538, result.get().getCode());
        assertEquals("access token expired", result.get().getMessage());
        assertEquals("", storedToken());
        assertEquals("", EmailAuth.getToken().accessToken);
    }
}
