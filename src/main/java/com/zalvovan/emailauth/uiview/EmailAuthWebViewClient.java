/*
 * Intercepts navigation in the e-mail sign-in WebView and turns app-scheme URLs into native
 * actions. URLs whose scheme matches EmailAuthDeepLinkManager.getScheme() are always consumed.
 * With host "nmwebview" the path picks an action: progress overlay, authentication result, deep
 * link, game launch, JavaScript callbacks, clipboard paste or log events. Host "app.event.manager"
 * runs a deep link and closes the view as cancelled, and any other host is relaunched as a deep
 * link with extra parameters. "intent:" and "market:" URLs are handed to other apps, and
 * everything else loads normally. The page callbacks share the view's error flag: it is cleared on
 * navigation and page start, set by onReceivedError, and read in onPageFinished to choose between
 * web content and the error view.
 */
package com.zalvovan.emailauth.uiview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.emailauth.EmailAuthDeepLinkManager;
import com.zalvovan.emailauth.EmailAuthLog;
import com.zalvovan.emailauth.Response;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class EmailAuthWebViewClient extends WebViewClient {
    private static final String TAG = EmailAuthWebViewClient.class.getName();
    /**
     * Matches one JavaScript identifier or a dotted chain of them, e.g. "app.onReward" or "$cb_1";
     * text such as "f()", "a..b" or anything with spaces does not match.
     */
    private static final Pattern FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    private Activity activity;
    private EmailAuthView emailAuthView;
    /**
     * Passed unchanged to every EmailAuthLog call made from the handlers below.
     */
    private String trackingId;

    public EmailAuthWebViewClient(Activity activity, EmailAuthView emailAuthView, String trackingId) {
        this.activity = activity;
        this.emailAuthView = emailAuthView;
        this.trackingId = trackingId;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading : " + url);

        // The error flag is cleared before each navigation, so a new page is not shown as failed
        // because an earlier load failed.
        if (emailAuthView != null) {
            emailAuthView.setIsError(false);
        }

        // Returning false lets the WebView load the URL itself.
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            Log.w(TAG, "Uri.parse(url) is null.");
            return false;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

        if ( TextUtils.isEmpty(scheme) ) {
            Log.d(TAG, "scheme is null of empty.");
            return false;
        }

        // Every URL in the app scheme ends in a true return, so the WebView never tries to load
        // it, even when the host or path is unknown.
        if ( scheme.equalsIgnoreCase(EmailAuthDeepLinkManager.getScheme()) ) {
            if ( TextUtils.isEmpty(host) ) {
                Log.w(TAG, "host is null or empty");
                return true;

            } else if ( host.equalsIgnoreCase("nmwebview") ) {
                if ( TextUtils.isEmpty(path) ) {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }

                // getPath keeps the leading slash, so a URL whose host is nmwebview and whose path
                // is authenticate arrives here as "/authenticate".
                switch (path) {
                    case "/inprogress":
                        if (emailAuthView != null) {
                            emailAuthView.setInProgressVisibility(View.VISIBLE);
                        }
                        break;
                    case "/authenticate": {
                        if (emailAuthView != null) {
                            emailAuthView.setInProgressVisibility(View.GONE);
                        }

                        try {
                            // A missing or non-numeric resultCode makes parseInt throw
                            // NumberFormatException, which is caught below, so in that case the
                            // view neither closes nor logs.
                            int resultCode = Integer.parseInt(uri.getQueryParameter("resultCode"));
                            uri.getQueryParameter("resultMessage");
                            String loginType = uri.getQueryParameter("loginType");

                            // Code 0 is success: the query values, all kept as strings including
                            // expiresIn, become resultData and close the view. Any other code only
                            // logs the sign-in result and leaves the view open, and there
                            // loginType must also parse as an int.
                            if ( resultCode == 0 ) {
                                String emailAddress = uri.getQueryParameter("emailAddress");
                                String userKey = uri.getQueryParameter("userKey");
                                String accessToken = uri.getQueryParameter("accessToken");
                                String refreshToken = uri.getQueryParameter("refreshToken");
                                String expiresIn = uri.getQueryParameter("expiresIn");

                                Map<String, Object> responseMap = new HashMap<>();
                                responseMap.put("loginType", loginType);
                                responseMap.put("emailAddress", emailAddress);
                                responseMap.put("userKey", userKey);
                                responseMap.put("accessToken", accessToken);
                                responseMap.put("refreshToken", refreshToken);
                                responseMap.put("expiresIn", expiresIn);

                                Response response = new Response();
                                response.resultCode = 0;
                                response.resultMessage = "success";
                                response.resultData = responseMap;
                                emailAuthView.close(response);

                            } else {
                                EmailAuthLog.signIn(resultCode, Integer.parseInt(loginType), trackingId);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "/show": {
                        // getQueryParameter returns the decoded value, so the nested deep-link URL
                        // may arrive percent-encoded inside this URL.
                        String deepLinkUrl = uri.getQueryParameter("url");
                        Log.d(TAG, "/show url:" + deepLinkUrl);

                        if (TextUtils.isEmpty(deepLinkUrl)) {
                            Log.d(TAG, "/show url is null or empty");
                            return true;
                        }

                        EmailAuthDeepLinkManager.startDeepLink(Uri.parse(deepLinkUrl));
                        break;
                    }
                    case "/run": {
                        String gameCode = uri.getQueryParameter("gamecode");
                        Log.d(TAG, "/run gameCode:" + gameCode);

                        if (TextUtils.isEmpty(gameCode)) {
                            Log.d(TAG, "/run gameCode is null or empty");
                            return true;
                        }

                        // The game-info address comes from the session's URL table and is handed
                        // to the dialog that runs or installs the game named by gamecode.
                        String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                        DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                        break;
                    }
                    case "/purchase": {
                        String productCode = uri.getQueryParameter("productCode");
                        if (TextUtils.isEmpty(productCode)) {
                            Log.d(TAG, "/purchase productCode is null or empty");
                            return true;
                        }
                        break;
                    }
                    case "/reward": {
                        String callback = uri.getQueryParameter("callback");
                        // Only a bare function name passes, so the loaded script is always a
                        // single call with no arguments, e.g. "javascript:app.onReward()".
                        if (isFunctionName(callback)) {
                            view.loadUrl("javascript:" + callback + "()");
                        }
                        break;
                    }
                    case "/paste": {
                        String callback = uri.getQueryParameter("callback");
                        // The clipboard goes only to a function of the e-mail sign-in server's own page.
                        if (!isFunctionName(callback) || !isServerPage(view.getUrl())) {
                            Log.w(TAG, "/paste is not from the e-mail sign-in page");
                            break;
                        }
                        // view.getUrl() is the page currently shown, not the URL being navigated
                        // to; both checks above must pass before the clipboard is read.
                        String clipData = Utils.getClipData(activity);
                        Log.v("clipData", clipData);
                        // An empty clipboard calls no callback at all, so the page gets no reply.
                        if (TextUtils.isEmpty(clipData)) {
                            Log.w(TAG, "clipData is null or empty");
                            break;
                        }
                        // clipboard text is passed as a quoted JS string literal
                        view.loadUrl("javascript:" + callback + "(" + JSONObject.quote(clipData) + ")");
                        break;
                    }
                    case "/sendlog": {
                        // logId must be 1, and logDetailId 54, 56 or 57 chooses which EmailAuthLog
                        // event is sent. A missing or non-numeric number, including sendType or
                        // resultCode, throws NumberFormatException, which is caught, and then
                        // nothing is logged.
                        String logIdStr = uri.getQueryParameter("logId");
                        String logDetailIdStr = uri.getQueryParameter("logDetailId");

                        try {
                            int logId = Integer.parseInt(logIdStr);
                            int logDetailId = Integer.parseInt(logDetailIdStr);

                            if (logId == 1) {
                                if (logDetailId == 54) {
                                    String sendType = uri.getQueryParameter("sendType");
                                    String authorizationCode = uri.getQueryParameter("authorizationCode");
                                    EmailAuthLog.sendEmail(Integer.parseInt(sendType), authorizationCode, trackingId);

                                } else if (logDetailId == 56) {
                                    String resultCode = uri.getQueryParameter("resultCode");
                                    uri.getQueryParameter("resultMessage");
                                    EmailAuthLog.changePassword(Integer.parseInt(resultCode), trackingId);

                                } else if (logDetailId == 57) {
                                    String resultCode = uri.getQueryParameter("resultCode");
                                    uri.getQueryParameter("resultMessage");
                                    EmailAuthLog.setRecoveryEmail(Integer.parseInt(resultCode), trackingId);

                                } else {
                                    Log.w(TAG, "invalid LogDetailId.");
                                }
                            } else {
                                Log.w(TAG, "invalid LogId.");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    default:
                        Log.w(TAG, "undefined path.");
                        break;
                }
            } else if ( host.equalsIgnoreCase("app.event.manager") ) {
                // The deep link runs first, and then the view closes with resultCode -1 and "user
                // cancel", the same response the recovery dialog's close button gives.
                EmailAuthDeepLinkManager.startDeepLink(uri);

                Response response = new Response();
                response.resultCode = -1;
                response.resultMessage = "user cancel";
                emailAuthView.close(response);

            } else {
                // For any other host the URL goes through appendClose and then appendCallback with
                // "emailauth" before it is launched; the view stays open.
                Uri appendedUri = EmailAuthDeepLinkManager.appendClose(url);
                appendedUri = EmailAuthDeepLinkManager.appendCallback(appendedUri.toString(), "emailauth");
                EmailAuthDeepLinkManager.startDeepLink(appendedUri);
            }
            return true;
        }

        if ( scheme.equalsIgnoreCase("intent") ) {
            Intent intent = null;
            try {
                // Adding CATEGORY_BROWSABLE and clearing the component and selector leave the
                // intent to be resolved by its action and data among browsable activities, rather
                // than by a component named in the URL.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);

            } catch (URISyntaxException e) {
                e.printStackTrace();

            } catch (ActivityNotFoundException e) {
                // When no activity accepts the intent, the browser_fallback_url extra is loaded in
                // this WebView first. Failing that, the package's store page is opened through a
                // market: URL. If neither is present, the URL is still consumed, as it is on
                // URISyntaxException.
                if (intent != null) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }

                    String packageName = intent.getPackage();
                    if (!TextUtils.isEmpty(packageName)) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        try {
                            activity.startActivity(marketIntent);
                        } catch (ActivityNotFoundException marketNotFound) {
                            marketNotFound.printStackTrace();
                        }
                        return true;
                    }
                }
            }
            return true;
        }

        if (scheme.equalsIgnoreCase("market")) {
            try {
                // A missing store app only prints the exception; the URL is consumed either way.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    /** A callback is called by name only: dotted JavaScript identifiers, nothing else. */
    private static boolean isFunctionName(String callback) {
        return callback != null && FUNCTION_NAME.matcher(callback).matches();
    }

    /** True when the page comes from the e-mail sign-in server, whose address is "emailAuthUrl". */
    private static boolean isServerPage(String pageUrl) {
        // Checks the origin only: scheme and authority (host with any port or user info) must
        // match ignoring case, and paths are ignored. For example, authority "host:8080" against
        // "host" gives false.
        String serverUrl = SessionImpl.getInstance().getUrl("emailAuthUrl");
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(serverUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri server = Uri.parse(serverUrl);
        return server.getScheme() != null && server.getScheme().equalsIgnoreCase(page.getScheme())
                && server.getAuthority() != null && server.getAuthority().equalsIgnoreCase(page.getAuthority());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted : " + url);
        // Each page start clears the error flag and shows the progress bar, which onPageFinished
        // hides again.
        if (emailAuthView != null) {
            emailAuthView.setIsError(false);
            emailAuthView.setProgressBarVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished : " + url);

        if (emailAuthView != null) {
            emailAuthView.setProgressBarVisibility(View.GONE);

            // If onReceivedError fired during this load, the web frame is swapped for the error
            // view and the fixed title. Otherwise the swap is reversed, so a successful reload
            // after an error brings the content back.
            if (emailAuthView.getIsError()) {
                emailAuthView.setWebViewFrameVisibility(View.GONE);
                emailAuthView.setErrorViewVisibility(View.VISIBLE);
                emailAuthView.setTitleText("Zalvovan");
            } else {
                emailAuthView.setErrorViewVisibility(View.GONE);
                emailAuthView.setWebViewFrameVisibility(View.VISIBLE);
            }
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError : " + failingUrl);
        // This only sets the flag; the visible switch waits for onPageFinished.
        if (emailAuthView != null) {
            emailAuthView.setIsError(true);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
