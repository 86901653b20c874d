/*
 * Shows one forum page in a WebView inside a full-screen dialog and reports its close to a UIView
 * listener. The constructor builds the WebView, its two inner clients and a hidden full-screen
 * frame, hands them to ForumWebViewLayout, then loads the url. Page events switch the layout's
 * progress, stop, refresh and error views; custom views go into the full-screen frame; a file
 * request waits in filePathCallback until the owning activity forwards its result to
 * onActivityResult. Links on the app's deep-link scheme never load in the page but leave through
 * ForumWebViewDeepLinkManager.
 */
package com.zalvovan.forum.view.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

import java.util.UUID;

/**
 * The forum's full-screen dialog: a WebView on the layout nm_forum_webview, set up by
 * ForumWebViewLayout. Its clients drive the progress bar, the error view, the title and the
 * back/forward state, and hand the app's deep links to ForumWebViewDeepLinkManager.
 */
public class ForumWebViewDialog extends Dialog {
    private static final String TAG = ForumWebViewDialog.class.getName();
    /**
     * Marks the file chooser's activity result so onActivityResult can pick it out from the
     * activity's other results.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 6200;

    private final Activity activity;
    private final String url;
    private final ForumViewConfiguration configuration;
    private final int type;
    private final UIView.UIViewListener listener;
    /**
     * Fixed per dialog, so every close log of this view carries the same id.
     */
    private final String trackingId = UUID.randomUUID().toString();
    /**
     * Taken at construction; sendCloseLog measures the open time from here.
     */
    private final long openedTime = Utils.getCurrentTimeMillis();

    private final WebView webView;
    private final FrameLayout fullScreenView;
    private final ForumWebViewLayout layout;
    /**
     * Set while a page shows a custom view in fullScreenView, and cleared once onHideCustomView
     * has told the page it is hidden.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The page's pending file request; only one is held at a time, and it is set to null as soon
     * as it is answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public ForumWebViewDialog(Activity activity, int theme, String url, ForumViewConfiguration configuration,
                              int type, UIView.UIViewListener listener) {
        super(activity, theme);
        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
        this.type = type;
        this.listener = listener;

        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_forum_webview"));

        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new ForumWebViewClient());
        webView.setWebChromeClient(new ForumWebChromeClient());

        fullScreenView = new FrameLayout(activity);
        fullScreenView.setVisibility(View.GONE);

        layout = new ForumWebViewLayout(activity, activity.getApplicationContext(), this, webView, fullScreenView, configuration);

        // ForumWebView has set the session cookies before it created this dialog.
        Log.d(TAG, "loadUrl: " + url);
        webView.loadUrl(url);
    }

    /** Dismisses the dialog and tells the listener onClosed. */
    public void close() {
        dismiss();
        if (listener != null) {
            listener.onClosed();
        }
    }

    /** The close log: the view type, the seconds the view was open and this view's tracking id. */
    public void sendCloseLog() {
        // Float division keeps fractions: a view opened 2,500 ms before gives 2.5 seconds.
        float seconds = (Utils.getCurrentTimeMillis() - openedTime) / 1000f;
        ForumWebViewLog.sendCloseLog(type, seconds, trackingId);
    }

    public String getUrl() {
        return url;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /** Lays the views out again, since the floating back button's margin follows the orientation. */
    public void onConfigurationChanged() {
        layout.initLayout();
    }

    /** Hands the file that the page asked for back to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or arriving with no pending request, are ignored. A
        // cancel, or a result without data, answers null, which ends the page's request with no
        // file; clearing the field keeps a later result from answering twice.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            Uri picked = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
            filePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
            filePathCallback = null;
        }
    }

    /** The back key does what the floating back button does. */
    @Override
    public void onBackPressed() {
        // With history the key steps back in the page; on the first page it sends the close log
        // and then closes the dialog.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            sendCloseLog();
            close();
        }
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Back and forward are enabled when configured and when the history allows them. */
    private void updateNavigation() {
        // With no configuration or no controller bar the buttons stay as they are.
        if (configuration == null || !configuration.isUseControllerBar()) {
            return;
        }
        ForumViewConfiguration.ControllerBarConfiguration bar = configuration.getControllerBarConfiguration();
        ImageButton back = layout.getBackPressedButton();
        if (back != null) {
            back.setEnabled(bar.isUseBack() && webView.canGoBack());
        }
        ImageButton forward = layout.getForwardButton();
        if (forward != null) {
            forward.setEnabled(bar.isUseForward() && webView.canGoForward());
        }
    }

    private class ForumWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Compared without case, since URI schemes are case-insensitive; true keeps the
            // WebView from loading the deep link itself.
            String scheme = ActivityManager.getDeepLinkScheme(activity.getApplicationContext());
            if (scheme.equalsIgnoreCase(uri.getScheme())) {
                Log.d(TAG, "deep link: " + url);
                ForumWebViewDeepLinkManager.startDeepLink(uri);
                return true;
            }
            // Any other scheme loads in the WebView as usual.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new load hides the error view left from a failed one; it stays shown through
            // onPageFinished until the next load starts.
            setVisibility(layout.getErrorView(), View.GONE);
            if (configuration != null && configuration.isUseProgressBar()) {
                // The progress bar shows only when the configuration asks for it, but
                // onPageFinished and onProgressChanged hide it either way.
                setVisibility(layout.getProgressBar(), View.VISIBLE);
            }
            setVisibility(layout.getRefreshButton(), View.GONE);
            setVisibility(layout.getStopButton(), View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setVisibility(layout.getProgressBar(), View.GONE);
            setVisibility(layout.getStopButton(), View.GONE);
            setVisibility(layout.getRefreshButton(), View.VISIBLE);
            // Back/forward state is refreshed after each finished load, when the history may have
            // changed.
            updateNavigation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError: " + errorCode + " " + description + " " + failingUrl);
            setVisibility(layout.getErrorView(), View.VISIBLE);
        }
    }

    private class ForumWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ProgressBar progressBar = layout.getProgressBar();
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // At 100 the bar hides; onPageFinished hides it too.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            TextView titleTextView = layout.getTitleTextView();
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            fullScreenView.addView(view);
            fullScreenView.setVisibility(View.VISIBLE);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            fullScreenView.removeAllViews();
            fullScreenView.setVisibility(View.GONE);
            if (customViewCallback != null) {
                // Tells the WebView the custom view is gone, once, then drops the callback.
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // A request still waiting is answered with null first, so it does not stay open when a
            // new one replaces it.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            try {
                // The chooser's result comes back through the activity's onActivityResult, which
                // must forward it to this dialog.
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "onShowFileChooser: " + e.getMessage());
                // Nothing can pick a file: the callback is dropped and false tells the WebView the
                // chooser was not shown.
                filePathCallback = null;
                return false;
            }
        }
    }
}
