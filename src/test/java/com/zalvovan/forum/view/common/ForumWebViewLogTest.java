/*
 * Checks that three kinds of log reach the test intake server after sign-in: the forum's
 * new-version log (id 6), a platform log saved with savePlatformLog (id 103), and the forum close
 * log (id 600). The close log's params carry the game code, the signed-in player id and the values
 * passed to sendCloseLog. A second close log then confirms that the saved logs do not go out
 * again. The byId helper looks only at intake entries that arrived after the test began.
 */
package com.zalvovan.forum.view.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalvovan.Session;
import com.zalvovan.TestSupport;
import com.zalvovan.core.LogImpl;
import com.zalvovan.forum.view.ForumWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Runs in a sandbox of its own, so that the settings table is empty when the session is created. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalvovan.forum.view.common")
public class ForumWebViewLogTest {
    @Test
    public void newVersionCloseAndSavedLogsReachTheIntake() throws Exception {
        List<JSONObject> logs = TestSupport.server().logs;
        // The intake list is shared, so the log count at the start is the offset that byId
        // searches from, which leaves out logs from earlier activity.
        int before = logs.size();
        // The forum's new-version log is made at createSession, before sign-in gives the log address.
        Activity activity = TestSupport.signIn();
        LogImpl.getInstance().savePlatformLog(activity, 103, 4, Collections.<String, Object>singletonMap("GameCode", "stonemmogb"));
        ForumWebViewLog.sendCloseLog(10, 2.5f, "track-1");
        // Only the close log is waited for, and the version and platform logs are read right after
        // it, so the test relies on them having arrived by then.
        TestSupport.await(() -> byId(logs, before, 600).size() == 1);

        JSONObject version = null;
        // The loop keeps the last id-6 log whose kitName is "Forum". If there is none, version
        // stays null and the next assertion throws a NullPointerException.
        for (JSONObject log : byId(logs, before, 6)) {
            version = log.getJSONObject("params").getString("kitName").equals("Forum") ? log : version;
        }
        assertEquals(ForumWebView.VERSION, version.getJSONObject("params").getString("version"));
        assertEquals(4, byId(logs, before, 103).get(0).getInt("step"));
        JSONObject close = byId(logs, before, 600).get(0);
        assertEquals(7, close.getInt("step"));
        JSONObject params = close.getJSONObject("params");
        assertEquals("stonemmogb", params.getString("gameCode"));
        assertEquals(Session.getInstance().getPlayerID(), params.getString("pid"));
        assertEquals(10, params.getInt("forumType"));
        assertEquals("track-1", params.getString("trackingId"));
        assertEquals(2.5, params.getDouble("remainTime"), 0.001);

        // The kept logs were sent once, and are gone.
        int sent = logs.size();
        ForumWebViewLog.sendCloseLog(20, 1f, "track-2");
        // The wait needs the count to reach exactly sent + 1, so only the new close log may
        // arrive.
        TestSupport.await(() -> logs.size() == sent + 1);
    }

    /**
     * Returns the logs at index from and above whose logId equals id. optInt gives 0 for a log
     * with no logId, so such a log matches no nonzero id.
     */
    private static List<JSONObject> byId(List<JSONObject> logs, int from, int id) {
        List<JSONObject> found = new ArrayList<>();
        // The subList is a view of a list that the server may still append to, so it is copied
        // before iterating.
        for (JSONObject log : new ArrayList<>(logs.subList(from, logs.size()))) {
            if (log.optInt("logId") == id) {
                found.add(log);
            }
        }
        return found;
    }
}
