/*
 * Exercises the forum web view dialog under Robolectric against the shared server. Before each
 * test, setUp builds a MainActivity, signs in on it, and reads the forum base URL and deep-link
 * scheme that page URLs are built from. Views are opened through ForumUIView, ForumWebView.show or
 * deep links. The tests then press its buttons, call its WebViewClient and WebChromeClient
 * directly, or move the activity's lifecycle through the controller. The Events listener records
 * callbacks in order, and close logs are found by scanning the server's log list from a size noted
 * before the action.
 */
package com.zalvovan.forum.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.ForumGuild;
import com.zalvovan.ForumGuildParameter;
import com.zalvovan.ForumUIView;
import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.Result;
import com.zalvovan.TestSupport;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.forum.Impl.ConfigurationImpl;
import com.zalvovan.forum.view.common.ForumWebViewDeepLinkManager;
import com.zalvovan.forum.view.common.ForumWebViewDialog;
import com.zalvovan.server.ForumApi;
import com.zalvovan.server.StandInServer;
import com.zalvovan.stonemmogb.MainActivity;
import com.zalvovan.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ForumWebViewTest {
    private StandInServer server;
    /**
     * Kept so tests can pause, resume, change the configuration of and destroy the activity that
     * the dialogs belong to.
     */
    private ActivityController<MainActivity> controller;
    private Activity activity;
    /**
     * The forum web view URL that pages are built on, as base plus a path.
     */
    private String base;
    private String scheme;

    /** Records the listener's calls in order. */
    static class Events implements UIView.UIViewListener {
        /**
         * A synchronized list, so that the await conditions can read it while callbacks add to it.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        @Override public void onOpened() { calls.add("opened"); }
        @Override public void onClosed() { calls.add("closed"); }
        @Override public void onFailed() { calls.add("failed"); }
        @Override public void onRewarded() { calls.add("rewarded"); }
    }

    @Before
    public void setUp() {
        server = TestSupport.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Sign-in runs on the controller's own activity, so lifecycle steps through controller
        // reach the activity the dialogs use.
        activity = TestSupport.signIn(controller.get());
        base = ConfigurationImpl.getInstance().getForumWebViewURL();
        scheme = ActivityManager.getDeepLinkScheme(activity);
    }

    private <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(Utils.getViewId(activity, name));
    }

    private WebView webView(Dialog dialog) {
        // The WebView has no id; it is the first child of the named frame.
        return (WebView) this.<FrameLayout>view(dialog, "nm_forum_webview_webview").getChildAt(0);
    }

    private ForumWebViewDialog show(String url, ForumViewConfiguration configuration, Events events) {
        ForumWebView.show(url, configuration, ForumWebView.TYPE_OFFICIAL, events);
        // Waits for onOpened, then takes the latest dialog as the one just opened.
        TestSupport.await(() -> events.calls.contains("opened"));
        return (ForumWebViewDialog) ShadowDialog.getLatestDialog();
    }

    private ForumWebViewDialog awaitDialogOn(String url) {
        // Matching the URL as well as the type and showing state tells this dialog apart from an
        // earlier forum dialog. The WebView must also have loaded that same URL.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof ForumWebViewDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && url.equals(((ForumWebViewDialog) ShadowDialog.getLatestDialog()).getUrl()));
        ForumWebViewDialog dialog = (ForumWebViewDialog) ShadowDialog.getLatestDialog();
        assertEquals(url, shadowOf(webView(dialog)).getLastLoadedUrl());
        return dialog;
    }

    /** Waits for one close log (600, step 7) of the forum type among the logs after from. */
    private void awaitCloseLog(int from, int forumType) {
        // The scan runs under the list's lock. Any matching log counts, so close logs of another
        // forum type added after from are ignored rather than failing the wait.
        TestSupport.await(() -> {
            synchronized (server.logs) {
                return server.logs.subList(from, server.logs.size()).stream().anyMatch(log -> log.optInt("logId") == 600
                        && log.optInt("step") == 7 && log.optJSONObject("params").optInt("forumType") == forumType);
            }
        });
    }

    private String createGuild() {
        // A new guild id for each call keeps guilds apart on the shared server.
        String guildId = "guild" + System.nanoTime();
        ForumGuildParameter parameter = new ForumGuildParameter();
        parameter.setGuildId(guildId);
        parameter.setGuildName("Stone Clan");
        parameter.setCharacterId("char1");
        parameter.setManagerCharacterId("char1");
        AtomicReference<Result> result = new AtomicReference<>();
        ForumGuild.createGuild(parameter, result::set);
        TestSupport.await(() -> result.get() != null);
        // Fails with the result's text if the guild could not be created.
        assertTrue(result.get().toString(), result.get().isSuccess());
        return guildId;
    }

    @Test
    public void officialForumOpensOnTheCafePageWithCookiesAndClosesWithALog() {
        Events events = new Events();
        // Without a guild id, showForumWebView opens the official forum at base, then slash, then
        // the official cafe id.
        ForumUIView.showForumWebView(events);
        ForumWebViewDialog dialog = awaitDialogOn(base + "/" + server.settings.get(ForumApi.OFFICIAL_CAFE_ID_KEY));
        // The session's game token and player id must be set as cookies for the forum URL.
        String cookies = CookieManager.getInstance().getCookie(dialog.getUrl());
        assertTrue(cookies, cookies.contains("NMGameToken=" + SessionImpl.getInstance().getGameToken()));
        assertTrue(cookies, cookies.contains("NMPlayerID=" + SessionImpl.getInstance().getPlayerID()));

        int from = server.logs.size();
        // The close button dismisses the dialog and calls onClosed after onOpened, and a close log
        // of the official type follows.
        view(dialog, "nm_forum_webview_close").performClick();
        TestSupport.await(() -> events.calls.contains("closed"));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("opened", "closed"), events.calls);
        awaitCloseLog(from, ForumWebView.TYPE_OFFICIAL);
    }

    @Test
    public void guildForumOpensForAKnownGuildAndFailsForAnUnknownOne() {
        String guildId = createGuild();
        Events events = new Events();
        ForumUIView.showForumWebView(guildId, events);
        // A guild forum's URL is base, then slash, then the game code, an underscore and the guild
        // id.
        awaitDialogOn(base + "/" + Configuration.getGameCode() + "_" + guildId);
        TestSupport.await(() -> events.calls.contains("opened"));

        Events unknown = new Events();
        // An unknown guild gets only onFailed and never onOpened.
        ForumUIView.showForumWebView("noSuchGuild", unknown);
        TestSupport.await(() -> !unknown.calls.isEmpty());
        assertEquals(Collections.singletonList("failed"), unknown.calls);
    }

    @Test
    public void notShowTodaySavesTheDayAndSkipsTheNextShow() throws Exception {
        // A new URL for each run, since the saved day is kept per page and an earlier run in this
        // JVM could otherwise skip this show.
        String url = base + "/today" + System.nanoTime();
        ForumViewConfiguration configuration = new ForumViewConfiguration.Builder()
                .setJSONObject(new JSONObject().put("useNotShowToday", true)).build();
        Events events = new Events();
        ForumWebViewDialog dialog = show(url, configuration, events);
        int from = server.logs.size();
        // Not show today both closes the dialog and writes a close log.
        view(dialog, "nm_forum_webview_not_show_today").performClick();
        assertFalse(dialog.isShowing());
        awaitCloseLog(from, ForumWebView.TYPE_OFFICIAL);

        Events next = new Events();
        // The same URL on the same day is skipped: the listener gets only closed, and no new
        // dialog appears, so the latest dialog is still the old one.
        ForumWebView.show(url, configuration, ForumWebView.TYPE_OFFICIAL, next);
        // Idling the main looper lets any posted callback run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("closed"), next.calls);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Another page still shows.
        show(url + "other", configuration, new Events());
    }

    @Test
    public void configurationDecidesTheBarsAndTheControllerButtons() throws Exception {
        // Title and controller bars are on and the not-show-today row is off. Forward and share
        // are disabled, while back, stop and browser stay enabled.
        JSONObject json = new JSONObject("{useTitleBar: true, useControllerBar: true, useNotShowToday: false,"
                + " controllerBarConfiguration: {useForward: false, useShare: false}}");
        ForumWebViewDialog dialog = show(base + "/configured", new ForumViewConfiguration.Builder().setJSONObject(json).build(), new Events());
        assertEquals(View.VISIBLE, view(dialog, "nm_forum_webview_titlebar").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "nm_forum_webview_controller").getVisibility());
        assertEquals(View.GONE, view(dialog, "nm_forum_webview_not_show_today").getVisibility());
        assertTrue(view(dialog, "nm_forum_webview_backpressed").isEnabled());
        assertFalse(view(dialog, "nm_forum_webview_forward").isEnabled());
        assertTrue(view(dialog, "nm_forum_webview_stop").isEnabled());
        assertTrue(view(dialog, "nm_forum_webview_browser").isEnabled());
        assertFalse(view(dialog, "nm_forum_webview_share").isEnabled());

        // The default configuration shows neither bar, and the row only when asked.
        Events events = new Events();
        // This overload takes no configuration, so the default applies.
        ForumWebView.show(base + "/default", ForumWebView.TYPE_GUILD, events);
        TestSupport.await(() -> events.calls.contains("opened"));
        dialog = (ForumWebViewDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(dialog, "nm_forum_webview_titlebar").getVisibility());
        assertEquals(View.GONE, view(dialog, "nm_forum_webview_controller").getVisibility());
        assertEquals(View.GONE, view(dialog, "nm_forum_webview_not_show_today").getVisibility());

        // The configuration that the game set is the one showForumWebView uses.
        ForumUIView.setViewConfiguration(new ForumViewConfiguration.Builder().setJSONObject(json).build());
        try {
            ForumUIView.showForumWebView(new Events());
            dialog = awaitDialogOn(base + "/" + server.settings.get(ForumApi.OFFICIAL_CAFE_ID_KEY));
            assertEquals(View.VISIBLE, view(dialog, "nm_forum_webview_titlebar").getVisibility());
            assertEquals(View.VISIBLE, view(dialog, "nm_forum_webview_controller").getVisibility());
        } finally {
            // Reset in finally so the configuration set here doesn't carry over into other tests.
            ForumUIView.setViewConfiguration(null);
        }
    }

    @Test
    public void floatingBackGoesBackOrClosesWhenThereIsNoHistory() {
        Events events = new Events();
        ForumWebViewDialog dialog = show(base + "/back", new ForumViewConfiguration.Builder().build(), events);
        View back = view(dialog, "nm_forum_webview_floating_back");
        // With no bars, the floating back button is shown.
        assertEquals(View.VISIBLE, back.getVisibility());
        WebView webView = webView(dialog);
        // When the WebView can go back, back goes back once and keeps the dialog open; with no
        // history, the same button closes it.
        shadowOf(webView).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        shadowOf(webView).setCanGoBack(false);

        int from = server.logs.size();
        back.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("opened", "closed"), events.calls);
        awaitCloseLog(from, ForumWebView.TYPE_OFFICIAL);
    }

    @Test
    public void pageEventsDriveProgressErrorViewTitleNavigationAndDeepLinks() throws Exception {
        JSONObject json = new JSONObject("{useTitleBar: true, useControllerBar: true}");
        String url = base + "/events";
        ForumWebViewDialog dialog = show(url, new ForumViewConfiguration.Builder().setJSONObject(json).build(), new Events());
        WebView webView = webView(dialog);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ProgressBar progress = view(dialog, "nm_forum_webview_progressbar");
        View error = view(dialog, "nm_forum_webview_error_layout");

        // Page start shows the progress bar, and each progress change sets its value.
        client.onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        // A load error shows the error layout, whose second child holds the network error text.
        // Tapping the layout reloads, and the next page start hides it again.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(Utils.getStringId(activity, "nm_uiview_network_error")),
                ((TextView) ((ViewGroup) error).getChildAt(1)).getText().toString());
        error.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageStarted(webView, url, null);
        assertEquals(View.GONE, error.getVisibility());

        // Set before onPageFinished so that the back and forward states computed there read it.
        // Forward stays disabled because the shadow reports no forward history.
        shadowOf(webView).setCanGoBack(true);
        client.onPageFinished(webView, url + "/2");
        assertEquals(View.GONE, progress.getVisibility());
        // When loading has finished, refresh is shown in place of stop.
        assertEquals(View.VISIBLE, view(dialog, "nm_forum_webview_refresh").getVisibility());
        assertEquals(View.GONE, view(dialog, "nm_forum_webview_stop").getVisibility());
        assertTrue(view(dialog, "nm_forum_webview_backpressed").isEnabled());
        assertFalse(view(dialog, "nm_forum_webview_forward").isEnabled());
        // The page title goes to the title bar.
        chrome.onReceivedTitle(webView, "Guild news");
        assertEquals("Guild news", this.<TextView>view(dialog, "nm_forum_webview_title").getText().toString());

        // Web links load in the view; the app's links go to their plug-in.
        assertFalse(client.shouldOverrideUrlLoading(webView, url + "/3"));
        int from = server.logs.size();
        // forum/close on the app's scheme is taken as a close: the dialog ends and a close log
        // follows.
        assertTrue(client.shouldOverrideUrlLoading(webView, scheme + "://forum/close"));
        assertFalse(dialog.isShowing());
        awaitCloseLog(from, ForumWebView.TYPE_OFFICIAL);
    }

    @Test
    public void lifecycleForwardingReachesTheWebView() {
        Events events = new Events();
        ForumWebViewDialog dialog = show(base + "/lifecycle", new ForumViewConfiguration.Builder().build(), events);
        WebView webView = webView(dialog);
        // Pausing and resuming the activity must reach the WebView's onPause and onResume.
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());

        // A file the page asks for comes back through onActivityResult.
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // FileChooserParams is abstract, so the test supplies one that asks for an image.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // The chooser starts for a result on the activity; receiving RESULT_OK with a data URI
        // hands that URI to the page's callback.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, (ValueCallback<Uri[]>) chosen::set, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen.get()[0]);

        // A configuration change keeps the same WebView in the dialog, while destroying the
        // activity dismisses the dialog and calls onClosed.
        controller.configurationChange(activity.getResources().getConfiguration());
        assertSame(webView, webView(dialog));
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("opened", "closed"), events.calls);
    }

    @Test
    public void deepLinksShowTheForumsCloseAndCallBack() {
        String guildId = createGuild();
        // type=1 opens the official forum, and type=2 with a guildId opens that guild's forum.
        ForumWebViewDeepLinkManager.startDeepLink(Uri.parse(scheme + "://forum/show?type=1"));
        awaitDialogOn(base + "/" + server.settings.get(ForumApi.OFFICIAL_CAFE_ID_KEY));
        ForumWebViewDeepLinkManager.startDeepLink(Uri.parse(scheme + "://forum/show?type=2&guildId=" + guildId));
        ForumWebViewDialog dialog = awaitDialogOn(base + "/" + Configuration.getGameCode() + "_" + guildId);

        int from = server.logs.size();
        // getCloseUri closes the showing forum dialog, and the close log carries the guild type of
        // the last dialog opened.
        ForumWebViewDeepLinkManager.startDeepLink(ForumWebViewDeepLinkManager.getCloseUri("forum"));
        assertFalse(dialog.isShowing());
        awaitCloseLog(from, ForumWebView.TYPE_GUILD);

        // /callback tells the listener of the view that ForumWebView.show opened.
        Events events = new Events();
        show(base + "/callback", new ForumViewConfiguration.Builder().build(), events);
        // The callback link leaves closed right after opened on that listener.
        ForumWebViewDeepLinkManager.startDeepLink(ForumWebViewDeepLinkManager.getCallbackUri("forum"));
        assertEquals(Arrays.asList("opened", "closed"), events.calls);
    }
}
