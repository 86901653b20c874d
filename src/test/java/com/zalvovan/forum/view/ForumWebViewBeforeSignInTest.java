/*
 * Checks how ForumWebView.show and forum show deep links fail at three stages: before a session
 * exists, after createSession but before sign-in, and after sign-in with an empty URL or show
 * types 3 and 2. Each failed show must call its listener's onFailed once and nothing else, and
 * each deep link must leave an alert ending in its code.
 */
package com.zalvovan.forum.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.zalvovan.Session;
import com.zalvovan.TestSupport;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.forum.view.ForumWebViewTest.Events;
import com.zalvovan.forum.view.common.ForumWebViewDeepLinkManager;
import com.zalvovan.stonemmogb.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** Runs in a sandbox of its own, so that the forum is asked for before the session and before the sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalvovan.forum.view")
public class ForumWebViewBeforeSignInTest {
    /**
     * Starts the deep link on the activity's scheme, then expects the latest alert's message to
     * end with the code in brackets, such as " [-6211001]".
     */
    private static void assertAlert(Activity activity, String pathAndQuery, String code) {
        ForumWebViewDeepLinkManager.startDeepLink(Uri.parse(ActivityManager.getDeepLinkScheme(activity) + "://forum/" + pathAndQuery));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.endsWith(" [" + code + "]"));
    }

    @Test
    public void showFailsOnceAndBadShowDeepLinksShowTheirErrorCodes() {
        String url = "http://127.0.0.1/forum";
        Events noActivity = new Events();
        ForumWebView.show(url, ForumWebView.TYPE_OFFICIAL, noActivity);

        // The MainActivity is built only after the first show, so that call ran with no activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Session.createSession(activity));
        Events noToken = new Events();
        ForumWebView.show(url, ForumWebView.TYPE_OFFICIAL, noToken);
        assertAlert(activity, "show?type=1", "-6211001");

        // Signs in on the same activity, so only the empty URL and the bad show types remain to
        // fail.
        TestSupport.signIn(activity);
        Events noUrl = new Events();
        ForumWebView.show("", ForumWebView.TYPE_OFFICIAL, noUrl);
        assertAlert(activity, "show?type=3", "-6211101");
        assertAlert(activity, "show?type=2", "-6211102");
        // Idling the main looper lets any posted listener calls run before each listener is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Events events : Arrays.asList(noActivity, noToken, noUrl)) {
            assertEquals(Collections.singletonList("failed"), events.calls);
        }
    }
}
