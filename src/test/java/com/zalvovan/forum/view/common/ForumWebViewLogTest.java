package com.zalvovan.forum.view.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalvovan.Session;
import com.zalvovan.TestSupport;
import com.zalvovan.core.LogImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumWebViewLogTest {
    @Test
    public void closeLogAndSavedLogReachTheIntake() throws Exception {
        Activity activity = TestSupport.signIn();
        List<JSONObject> logs = TestSupport.server().logs;
        int before = logs.size();
        LogImpl.getInstance().savePlatformLog(activity, 103, 4, Collections.<String, Object>singletonMap("GameCode", "stoneage"));
        ForumWebViewLog.sendCloseLog(10, 2.5f, "track-1");
        TestSupport.await(() -> logs.size() == before + 2);

        JSONObject saved = logs.get(before).getInt("logId") == 103 ? logs.get(before) : logs.get(before + 1);
        JSONObject close = saved == logs.get(before) ? logs.get(before + 1) : logs.get(before);
        assertEquals(4, saved.getInt("step"));
        assertEquals(600, close.getInt("logId"));
        assertEquals(7, close.getInt("step"));
        JSONObject params = close.getJSONObject("params");
        assertEquals("stoneage", params.getString("gameCode"));
        assertEquals(Session.getInstance().getPlayerID(), params.getString("pid"));
        assertEquals(10, params.getInt("forumType"));
        assertEquals("track-1", params.getString("trackingId"));
        assertEquals(2.5, params.getDouble("remainTime"), 0.001);

        // The saved log was sent once, and is gone.
        ForumWebViewLog.sendCloseLog(20, 1f, "track-2");
        TestSupport.await(() -> logs.size() == before + 3);
    }
}
