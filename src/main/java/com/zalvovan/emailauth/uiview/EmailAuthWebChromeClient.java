/*
 * Bridges page events from a WebView to the Activity and an EmailAuthView. JavaScript alert() and
 * confirm() calls become AlertDialogs, load progress and page titles are forwarded to the view,
 * and requests to open a new window are redirected into the WebView that made them. Both dialog
 * handlers cancel the JsResult without showing anything when there is no activity or it is
 * finishing. They return true in every case, so the WebView shows no dialog of its own and waits
 * on the JsResult.
 */
package com.zalvovan.emailauth.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.Log;

public class EmailAuthWebChromeClient extends WebChromeClient {
    private static final String TAG = EmailAuthWebChromeClient.class.getName();

    private Activity activity;
    private EmailAuthView emailAuthView;

    public EmailAuthWebChromeClient(Activity activity, EmailAuthView emailAuthView) {
        this.activity = activity;
        this.emailAuthView = emailAuthView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Without a live activity there is no window to host a dialog, so the JsResult is
        // cancelled at once; the page's script stays blocked until the result is either confirmed
        // or cancelled.
        if (activity == null) {
            Log.w(TAG, "onJsAlert. activity is null");
            result.cancel();
            return true;
        }
        if (activity.isFinishing()) {
            Log.w(TAG, "onJsAlert. activity is finishing");
            result.cancel();
            return true;
        }

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            // A back press or a touch outside dismisses the dialog without a
                            // button; cancelling here still settles the result, so the page never
                            // waits forever.
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                .create()
                .show();

        // Returning true tells the WebView the alert is handled here, so it shows no default
        // dialog and waits for the result set by the listeners above.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (activity == null) {
            Log.w(TAG, "onJsConfirm. activity is null");
            result.cancel();
            return true;
        }
        if (activity.isFinishing()) {
            Log.w(TAG, "onJsConfirm. activity is finishing");
            result.cancel();
            return true;
        }

        // Each way out of this dialog (OK, Cancel, or dismissal) settles the result, and only OK
        // confirms, so the page's confirm() returns true only when OK is pressed.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                .create()
                .show();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress is the WebView's 0 to 100 load percentage and is passed on unchanged.
        if (emailAuthView != null) {
            emailAuthView.changeProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.v(TAG, "onReceivedTitle. title: " + title);
        if (emailAuthView != null) {
            // While the view is flagged as errored (set by
            // EmailAuthWebViewClient.onReceivedError), the error page's own title is replaced by
            // the fixed text, the same text onPageFinished sets.
            if (emailAuthView.getIsError()) {
                emailAuthView.setTitleText("Zalvovan");
            } else {
                emailAuthView.setTitleText(title);
            }
        }
    }

    /**
     * Links that request a new window are loaded in the current WebView instead.
     */
    @Override
    public boolean onCreateWindow(final WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.v(TAG, "onCreateWindow");
        // This WebView is never added to a layout; its only job is to catch the first URL the new
        // window would load.
        final WebView newWebView = new WebView(activity);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (currentWebView != null)
                    currentWebView.loadUrl(url);
                if (view != null)
                    view.stopLoading();
            }
        });

        if (resultMsg != null) {
            // resultMsg.obj carries a WebViewTransport; handing it the new WebView and sending the
            // message is how the WebView learns which view hosts the window, and returning true
            // reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            if (transport != null) {
                transport.setWebView(newWebView); // Don't to use view.
            }
            resultMsg.sendToTarget();
        }
        return true;
    }
}
