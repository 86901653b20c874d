/*
 * Drives the email-auth web view under Robolectric. Each test signs the SDK in through
 * TestSupport, starts an EmailAuth action, waits for the EmailAuthView dialog, and then plays the
 * page's part by calling the view's WebViewClient directly with the links a page would follow.
 * Server pages are posted over real HTTP by submit, and the link that comes back is fed into the
 * view, so token and callback checks follow a browser's path. Answers arrive in the
 * AtomicReference that TestSupport.emailAuth fills, and log checks scan the server's shared log
 * list from a size noted before the action.
 */
package com.zalvovan.emailauth.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.EmailAuth;
import com.zalvovan.TestSupport;
import com.zalvovan.emailauth.Response;
import com.zalvovan.forum.view.common.ForumWebViewDialog;
import com.zalvovan.server.ForumApi;
import com.zalvovan.server.StandInServer;
import com.zalvovan.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class EmailAuthViewTest {
    /**
     * The app's deep-link scheme that each nmwebview link below is built on; it ends with the game
     * code that TestSupport.signIn sets.
     */
    private static final String SCHEME = "nmstonemmogb";

    /** A new account, signed up through the REST action: the token held is its. */
    private static String signUp() {
        // System.nanoTime gives each call its own address, so tests in the one JVM, which share
        // one server, don't sign up the same account twice.
        String email = "view." + System.nanoTime() + "@example.com";
        // The password pw1 is the one the authenticate test later submits, so the two must stay in
        // step.
        AtomicReference<Response> answer = TestSupport.emailAuth(EmailAuth.SIGN_UP, "emailAddress", email, "password", "pw1");
        TestSupport.await(() -> answer.get() != null);
        // Code 0 is the success value that every success check in this class expects.
        assertEquals(0, answer.get().resultCode);
        return email;
    }

    /** Waits for the next dialog of the type shown. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // Checking isShowing as well as the type means a dismissed dialog of the same type, left
        // over from an earlier step, does not end the wait.
        TestSupport.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static View find(Dialog dialog, String name) {
        // Views are looked up by resource name through Utils.getViewId, because the tests know the
        // layout ids only by their names.
        return dialog.findViewById(Utils.getViewId(dialog.getContext(), name));
    }

    private static WebView webView(EmailAuthView view) {
        // The WebView has no id of its own; it is the first child of the named frame, so it is
        // fetched by position.
        return (WebView) ((FrameLayout) find(view, "nm_email_auth_webview_frame")).getChildAt(0);
    }

    private static EmailAuthView open(AtomicReference<Response> answer) {
        // Besides waiting for the view, checks that the callback has not fired: opening the view
        // must not answer the request.
        EmailAuthView view = shown(EmailAuthView.class);
        assertNull(answer.get());
        return view;
    }

    private static boolean go(WebView webView, String url) {
        // Calls the installed WebViewClient as the page's navigation would; true means the client
        // handled the link itself, and false lets the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Submits a page's form as a browser would, and returns the link the answer goes on to. */
    private static String submit(String url, String... fields) throws IOException {
        // Builds the urlencoded body from name, value pairs, so fields must have even length. Only
        // values are encoded, so names must already be URL-safe. For example, (emailAddress, a@b,
        // password, pw1) gives emailAddress=a%40b&password=pw1.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the output stream sends the POST body; reading the input stream then waits for
        // the server's page.
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Takes the first href in the page as the link the answer leads to, and fails with the
        // page text when there is none.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // The href comes HTML-escaped, so &amp; is turned back into & before the link is parsed
        // for its query.
        return link.group(1).replace("&amp;", "&");
    }

    /**
     * Counts the logs added since index from that have logId 1, a step among steps and a non-empty
     * trackingId. Each pair of a log and a listed step adds one, so a step listed twice would
     * count a matching log twice.
     */
    private static int logsFrom(int from, int... steps) {
        List<JSONObject> logs = TestSupport.server().logs;
        int found = 0;
        // The walk runs under the list's own lock, which keeps additions out while the sub-list is
        // read; starting at from skips the logs of earlier actions.
        synchronized (logs) {
            for (JSONObject log : logs.subList(from, logs.size())) {
                for (int step : steps) {
                    found += log.optInt("logId") == 1 && log.optInt("step") == step
                            && !log.optJSONObject("params").optString("trackingId").isEmpty() ? 1 : 0;
                }
            }
        }
        return found;
    }

    // E2: action 21 opens the server's page; its end link renews the token and calls back.
    @Test
    public void authenticateViewEndsWithTheRenewedToken() throws Exception {
        // signIn sets the game code and server URL and creates the session, all of which come
        // before any EmailAuth action.
        TestSupport.signIn();
        String email = signUp();
        // The token held after sign-up. The page must receive this token, and the end link must
        // replace it.
        String held = EmailAuth.getToken().accessToken;
        AtomicReference<Response> answer = TestSupport.emailAuth(EmailAuth.AUTHENTICATE);
        EmailAuthView view = open(answer);
        String page = shadowOf(webView(view)).getLastLoadedUrl();
        Uri uri = Uri.parse(page);
        // The page lives under the server's emailAuthUrl setting, and its query carries clientId
        // and the held token.
        assertTrue(page, page.startsWith(TestSupport.server().settings.get("emailAuthUrl") + "/page/authenticate?"));
        assertEquals("stonemmogb", uri.getQueryParameter("clientId"));
        assertEquals(held, uri.getQueryParameter("accessToken"));

        // A wrong password's link only reports the failure; the page's next link ends the view.
        assertTrue(go(webView(view), submit(page, "emailAddress", email, "password", "wrong")));
        assertTrue(view.isShowing());
        // With the right password, the server answers with the authenticate end link on the app's
        // scheme, and that link carries the new accessToken.
        String link = submit(page, "emailAddress", email, "password", "pw1");
        assertTrue(link, link.startsWith(SCHEME + "://nmwebview/authenticate?"));
        assertTrue(go(webView(view), link));
        assertFalse(view.isShowing());
        assertEquals(0, answer.get().resultCode);
        String renewed = Uri.parse(link).getQueryParameter("accessToken");
        // The renewed token must differ from the held one and become EmailAuth's current, valid
        // token; the account's address is then read back through getValues.
        assertNotEquals(held, renewed);
        assertEquals(renewed, EmailAuth.getToken().accessToken);
        assertTrue(EmailAuth.getToken().isSessionValid());
        assertEquals(email, EmailAuth.getValues(Collections.singleton("emailAddress")).get("emailAddress"));
    }

    // E2: back ends a view as a user cancel; action 23 asks first with the account's address.
    @Test
    public void backCancelsAndRecoveryDialogAsksFirst() {
        TestSupport.signIn();
        String email = signUp();
        AtomicReference<Response> settings = TestSupport.emailAuth(EmailAuth.ACCOUNT_SETTING);
        EmailAuthView view = open(settings);
        assertTrue(shadowOf(webView(view)).getLastLoadedUrl().contains("/page/accountSetting?"));
        // Back on the view counts as a user cancel and is answered with -1.
        view.onBackPressed();
        assertFalse(view.isShowing());
        assertEquals(-1, settings.get().resultCode);

        AtomicReference<Response> recovery = TestSupport.emailAuth(EmailAuth.SET_RECOVERY_EMAIL);
        // SET_RECOVERY_EMAIL shows a confirm dialog before any page, filled in with the signed-up
        // address.
        RecoveryEmailDialog dialog = shown(RecoveryEmailDialog.class);
        assertEquals(email, ((TextView) find(dialog, "nm_email_auth_recovery_email_address")).getText().toString());
        // Confirm dismisses the dialog, and only then does the view open on the recoveryEmail
        // page, with the callback still unanswered.
        find(dialog, "nm_email_auth_recovery_confirm").performClick();
        assertFalse(dialog.isShowing());
        view = open(recovery);
        assertTrue(shadowOf(webView(view)).getLastLoadedUrl().contains("/page/recoveryEmail?"));

        // A second request is closed at the dialog instead. It is answered -1 and no view follows,
        // so the latest dialog is still the closed one.
        AtomicReference<Response> cancelled = TestSupport.emailAuth(EmailAuth.SET_RECOVERY_EMAIL);
        dialog = shown(RecoveryEmailDialog.class);
        find(dialog, "nm_email_auth_recovery_close").performClick();
        assertEquals(-1, cancelled.get().resultCode);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    // E5: the page's nmwebview commands, /show's hand-over, intent: and market: links, and malformed links.
    @Test
    public void pageCommands() {
        Activity activity = TestSupport.signIn();
        EmailAuthView view = open(TestSupport.emailAuth(EmailAuth.AUTHENTICATE));
        WebView webView = webView(view);

        // The inprogress command shows the view's progress indicator.
        assertTrue(go(webView, SCHEME + "://nmwebview/inprogress"));
        assertEquals(View.VISIBLE, find(view, "nm_email_auth_in_progress").getVisibility());

        // The clip text holds a double quote to test escaping: a"b reaches the page's callback as
        // the JavaScript string "a\"b".
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "a\"b"));
        assertTrue(go(webView, SCHEME + "://nmwebview/paste?callback=onPaste"));
        assertEquals("javascript:onPaste(\"a\\\"b\")", shadowOf(webView).getLastLoadedUrl());
        // Another site's page gets no clipboard.
        webView.loadUrl("https://example.com/page");
        assertTrue(go(webView, SCHEME + "://nmwebview/paste?callback=onPaste"));
        // The paste link is still handled, but nothing is loaded, so the last URL stays the
        // outside page.
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
        // reward carries no data; the named callback is called with no arguments, here while the
        // outside page is still the last one loaded.
        assertTrue(go(webView, SCHEME + "://nmwebview/reward?callback=onReward"));
        assertEquals("javascript:onReward()", shadowOf(webView).getLastLoadedUrl());

        // The log count taken before the sendlog links; logsFrom counts only the entries after it.
        int logs = TestSupport.server().logs.size();
        // Each logDetailId should arrive as the step of a logId 1 log with a trackingId added, so
        // 54, 56 and 57 together make three.
        assertTrue(go(webView, SCHEME + "://nmwebview/sendlog?logId=1&logDetailId=54&sendType=1&authorizationCode=c1"));
        assertTrue(go(webView, SCHEME + "://nmwebview/sendlog?logId=1&logDetailId=56&resultCode=0"));
        assertTrue(go(webView, SCHEME + "://nmwebview/sendlog?logId=1&logDetailId=57&resultCode=0"));
        TestSupport.await(() -> logsFrom(logs, 54, 56, 57) == 3);

        // market: links leave the view and start an ACTION_VIEW activity with the same data.
        assertTrue(go(webView, "market://details?id=com.example.game"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());

        // checkActivities(true) makes Robolectric refuse to start an activity that nothing
        // resolves, so the intent: link's target fails and its browser_fallback_url is loaded in
        // the view instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(go(webView, "intent://open#Intent;scheme=nogame;"
                + "S.browser_fallback_url=https%3A%2F%2Fexample.com%2Ffallback;end"));
        assertEquals("https://example.com/fallback", shadowOf(webView).getLastLoadedUrl());

        // /show hands its url over: the forum plug-in opens the official forum.
        assertTrue(go(webView, SCHEME + "://nmwebview/show?url=" + Uri.encode(SCHEME + "://forum/show?type=1")));
        // The official forum URL is the server's forumWebViewUrl setting and its official cafe id,
        // joined by a slash.
        Map<String, String> settings = TestSupport.server().settings;
        String official = settings.get("forumWebViewUrl") + "/" + settings.get(ForumApi.OFFICIAL_CAFE_ID_KEY);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof ForumWebViewDialog
                && official.equals(((ForumWebViewDialog) ShadowDialog.getLatestDialog()).getUrl()));

        // A link with no command, or with an empty path, is still taken by the client, while empty
        // and null links are not; none of them closes the view.
        assertTrue(go(webView, SCHEME + "://nmwebview"));
        assertTrue(go(webView, SCHEME + "://nmwebview/"));
        assertFalse(go(webView, ""));
        assertFalse(go(webView, null));
        assertTrue(view.isShowing());
    }

    // E5: a link to another plug-in opens it, and its close link ends this view as the close button does.
    @Test
    public void otherPluginsLinkClosesTheView() {
        TestSupport.signIn();
        AtomicReference<Response> answer = TestSupport.emailAuth(EmailAuth.AUTHENTICATE);
        EmailAuthView view = open(answer);
        // The forum link opens the forum dialog over this view.
        assertTrue(go(webView(view), SCHEME + "://forum/show?type=1"));
        // Closing the forum dialog must reach the email view, which then answers -1.
        shown(ForumWebViewDialog.class).close();
        assertFalse(view.isShowing());
        assertEquals(-1, answer.get().resultCode);
    }

    // E5: /run asks game info, then offers to start an installed game or to install another.
    @Test
    public void runOffersStartOrInstall() {
        Activity activity = TestSupport.signIn();
        StandInServer server = TestSupport.server();
        // Registers two games with the server: this app's own package, which is installed, and a
        // package that is not.
        server.gameInfo.addGame("stonemmogb", activity.getPackageName(), "market://details?id=" + activity.getPackageName());
        server.gameInfo.addGame("othergame", "com.example.othergame", "market://details?id=com.example.othergame");
        WebView webView = webView(open(TestSupport.emailAuth(EmailAuth.AUTHENTICATE)));

        // The expected message for each game: start for the installed one, download for the other,
        // and a network error for a game the server doesn't know.
        String[] expected = {"nm_uiview_start_game_desc", "nm_uiview_download_game_desc", "nm_uiview_network_error"};
        String[] games = {"stonemmogb", "othergame", "nogame"};
        for (int i = 0; i < games.length; i++) {
            // Each offer is a new AlertDialog, so the wait compares the latest dialog with the one
            // there before the link.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(go(webView, SCHEME + "://nmwebview/run?gamecode=" + games[i]));
            TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(Utils.getStringId(activity, expected[i])), shadowOf(offer).getMessage().toString());
            // The positive button starts the game or opens its store link; on the network-error
            // offer it starts nothing.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(server.requests.contains("GET /gameInfo?gameCode=othergame"));
        // The latest started first: the store page, then the installed game.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.othergame", store.getDataString());
        // Started before the store page was the launch of this app's package, and there is no
        // third activity, so the error offer started none.
        assertEquals(activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // EmailAuthWebChromeClient: JavaScript alert and confirm.
    @Test
    public void jsAlertAndConfirm() {
        Activity activity = TestSupport.signIn();
        WebView webView = webView(open(TestSupport.emailAuth(EmailAuth.AUTHENTICATE)));
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Boolean> confirmed = new ArrayList<>();
        // Every JsResult below shares this receiver, which records confirm results in order.
        JsResult.ResultReceiver receiver = result -> confirmed.add(result.getResult());

        // true means the client shows its own dialog for the alert, and the page waits for the
        // result.
        assertTrue(chrome.onJsAlert(webView, "http://page", "hello", new JsResult(receiver)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(alert).getMessage().toString());
        assertTrue(confirmed.isEmpty());
        // OK confirms the result, and the receiver gets true.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> confirmed.size() == 1);
        assertTrue(confirmed.get(0));
        // Back or a tap outside ends the alert too, so the page's script goes on.
        JsResult dismissed = new JsResult(receiver);
        assertTrue(chrome.onJsAlert(webView, "http://page", "again", dismissed));
        // cancel() stands in for back or a tap outside the alert.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        TestSupport.await(() -> shadowOf(dismissed).wasCancelled());

        // Robolectric's JsResult records a cancel instead of telling the receiver.
        JsResult confirm = new JsResult(receiver);
        assertTrue(chrome.onJsConfirm(webView, "http://page", "sure?", confirm));
        // While the confirm dialog is open, the result is left untouched.
        assertFalse(shadowOf(confirm).wasCancelled());
        // The negative button answers a confirm with a cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.await(() -> shadowOf(confirm).wasCancelled());

        // After the activity finishes, a new alert is cancelled at once and no dialog is shown, so
        // the page is not left waiting.
        activity.finish();
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        JsResult late = new JsResult(receiver);
        assertTrue(chrome.onJsAlert(webView, "http://page", "late", late));
        assertTrue(shadowOf(late).wasCancelled());
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
