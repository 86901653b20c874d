/*
 * Checks Session sign-in against the StandInServer. A sign-in gives a player ID and a game token
 * that the server issued, and signing in again keeps the ID but gets a new token. A settings
 * address with nothing listening fails, and an unknown channel name is refused.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvovan.core.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void signInGivesPlayerAndGameToken() {
        TestSupport.signIn();
        String playerID = Session.getInstance().getPlayerID();
        assertFalse(playerID.isEmpty());
        assertTrue(TestSupport.server().isIssued(playerID, SessionImpl.getInstance().getGameToken()));
        // authUrl resolves to the server's base URL plus /auth, taken from the settings it served.
        assertEquals(TestSupport.server().getBaseUrl() + "/auth", SessionImpl.getInstance().getUrl("authUrl"));

        // The stored player ID is signed in again, with a new game token.
        String firstToken = SessionImpl.getInstance().getGameToken();
        TestSupport.signIn();
        assertEquals(playerID, Session.getInstance().getPlayerID());
        assertFalse(firstToken.equals(SessionImpl.getInstance().getGameToken()));
    }

    @Test
    public void settingsAddressThatAnswersNothingFails() throws Exception {
        TestSupport.signIn();
        // Port 0 picks a free port; closing it leaves an address that refuses connections, which
        // sign-in reports as 65539.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        Configuration.setGMC2Url("http://127.0.0.1:" + port + "/gmc2");
        AtomicReference<Result> result = new AtomicReference<>();
        Session.signIn(result::set);
        TestSupport.await(() -> result.get() != null);
        assertEquals(65539, result.get().getCode());
    }

    @Test
    public void unknownChannelIsAnInvalidParameter() {
        AtomicReference<Result> result = new AtomicReference<>();
        // The result is read without waiting, so the refusal must arrive before connectToChannel
        // returns.
        Session.connectToChannel("NoSuchChannel", (r, players) -> result.set(r));
        assertEquals(196610, result.get().getCode());
    }
}
