/*
 * Drives subscription status and verify requests against the StandInServer that TestSupport
 * provides, after a sign-in, and checks the codes the callbacks hear in the order of the sends.
 * Each send blocks until its callback has added a code, so the shared codes list can be indexed by
 * call number.
 */
package net.zalvovan.m.billing.raven.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvovan.Session;
import com.zalvovan.TestSupport;
import com.zalvovan.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionRequestTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with empty lists.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    /**
     * Sends one status request for a group and blocks until its callback has added a code.
     */
    private void sendStatus(String url, String groupId) {
        SubscriptionStatusRequest request = new SubscriptionStatusRequest(url, (code, msg, result) -> {
            codes.add(code);
            threads.add(Thread.currentThread());
        });
        request.setParameters(groupId);
        assertTrue(request.send());
        // The code this call adds makes the list one longer; on the second call that is 2.
        int expected = codes.size() + 1;
        TestSupport.await(() -> codes.size() >= expected);
    }

    @Test
    public void statusAnswersUnpaidUntilASubscriptionIsSet() throws Exception {
        TestSupport.signIn();
        StandInServer server = TestSupport.server();
        String playerId = Session.getInstance().getPlayerID();
        sendStatus(server.getBaseUrl() + "/subscription/status", "group1");
        assertEquals(Integer.valueOf(2001), codes.get(0));
        // The callback must run on the thread that ran the test.
        assertEquals(Thread.currentThread(), threads.get(0));
        // The server's last recorded request must carry the player, game code, token and group as
        // parameters.
        String request = server.requests.get(server.requests.size() - 1);
        assertTrue(request, request.contains("playerId=" + playerId) && request.contains("gameCode=stonemmogb")
                && request.contains("gameToken=") && request.contains("groupId=group1"));

        // A subscription for group1 turns its status to 0, while group2 stays at 2001.
        server.setSubscription(playerId, new JSONObject().put("groupId", "group1"));
        sendStatus(server.getBaseUrl() + "/subscription/status", "group1");
        assertEquals(Integer.valueOf(0), codes.get(1));
        sendStatus(server.getBaseUrl() + "/subscription/status", "group2");
        assertEquals(Integer.valueOf(2001), codes.get(2));

        // An HTTP error status is passed through as the code.
        sendStatus(server.getBaseUrl() + "/nothing-here", "group1");
        assertEquals(Integer.valueOf(404), codes.get(3));
        // There is exactly one code for each send, with none repeated.
        assertEquals(4, codes.size());

        // send returns false when setParameters was never called and the callback is null.
        assertFalse(new SubscriptionStatusRequest(server.getBaseUrl(), null).send());
    }

    @Test
    public void verifySendsPurchaseTokens() {
        TestSupport.signIn();
        StandInServer server = TestSupport.server();
        // Only token-a is verified, so token-b stays unverified.
        server.setVerifiedToken("token-a");
        List<String> results = new ArrayList<>();
        SubscriptionVerifyRequest request = new SubscriptionVerifyRequest(server.getBaseUrl() + "/subscription/verify",
                (code, msg, result) -> {
                    codes.add(code);
                    results.add(result);
                });
        request.setParameters(new JSONArray().put("token-a").put("token-b"));
        assertTrue(request.send());
        TestSupport.await(() -> codes.size() == 1);
        // 2002, with token-b in the result, marks a list that holds an unverified token.
        assertEquals(Integer.valueOf(2002), codes.get(0));
        assertTrue(results.get(0), results.get(0).contains("token-b"));

        // A list of verified tokens only is answered with 0.
        request = new SubscriptionVerifyRequest(server.getBaseUrl() + "/subscription/verify", (code, msg, result) -> codes.add(code));
        request.setParameters(new JSONArray().put("token-a"));
        request.send();
        TestSupport.await(() -> codes.size() == 2);
        assertEquals(Integer.valueOf(0), codes.get(1));
    }
}
