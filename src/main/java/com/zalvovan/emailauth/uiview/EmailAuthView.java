package com.zalvovan.emailauth.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.emailauth.Executor;
import com.zalvovan.emailauth.Response;
import com.zalvovan.util.Utils;

import java.util.UUID;

/**
 * The e-mail sign-in screen: a full-screen dialog on the layout nm_email_auth_view, with a WebView
 * that shows the e-mail sign-in server's page. EmailAuthWebViewClient and EmailAuthWebChromeClient
 * drive its title, progress bar, in-progress and error views, and end it with {@link #close}.
 */
public class EmailAuthView extends Dialog {
    private static final String TAG = EmailAuthView.class.getName();
    /** The view on screen, which the "emailauth" deep link's /close ends. */
    private static EmailAuthView shown;

    private final Executor.EmailAuthViewListener listener;
    private final WebView webView;
    private final TextView titleView;
    private final ProgressBar progressBar;
    private final View webViewFrame;
    private final View errorView;
    private final View inProgressView;
    private boolean isError;

    public EmailAuthView(Activity activity, int themeResourceId, String url, Executor.EmailAuthViewListener listener) {
        super(activity, themeResourceId);
        this.listener = listener;
        // Set when the view is built, not when it is shown, so closeShown reaches the newest view.
        shown = this;

        // Layout and view ids are looked up by name at run time; a renamed resource makes
        // findViewById return null.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_email_auth_view"));
        titleView = (TextView) findViewById(Utils.getViewId(getContext(), "nm_email_auth_title"));
        progressBar = (ProgressBar) findViewById(Utils.getViewId(getContext(), "nm_email_auth_progressbar"));
        webViewFrame = findViewById(Utils.getViewId(getContext(), "nm_email_auth_webview_frame"));
        errorView = findViewById(Utils.getViewId(getContext(), "nm_email_auth_error"));
        inProgressView = findViewById(Utils.getViewId(getContext(), "nm_email_auth_in_progress"));

        Button closeButton = (Button) findViewById(Utils.getViewId(getContext(), "nm_email_auth_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelByUser();
            }
        });

        // The WebView is built in code with the activity and added to the frame below.
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Each view gives its client its own random id.
        webView.setWebViewClient(new EmailAuthWebViewClient(activity, this, UUID.randomUUID().toString()));
        webView.setWebChromeClient(new EmailAuthWebChromeClient(activity, this));
        ((FrameLayout) webViewFrame).addView(webView);
        // The error view's text asks for a tap to try again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the current page to try again after a failed load.
                webView.reload();
            }
        });

        Log.d(TAG, "loadUrl: " + url);
        webView.loadUrl(url);
    }

    /** Dismisses the view and tells the Executor how it ended. */
    public void close(Response response) {
        // shown is cleared only when it is this view, so closing an older view keeps the newer one
        // reachable.
        if (shown == this) {
            shown = null;
        }
        // Dismissed before the listener runs, so the Executor's callback sees the screen already
        // gone.
        dismiss();
        if (listener != null) {
            listener.onResult(response);
        }
    }

    /** The back key and the close button end the view as a user cancel. */
    @Override
    public void onBackPressed() {
        cancelByUser();
    }

    /** Ends the view on screen, if any, as its close button does. */
    public static void closeShown() {
        if (shown != null) {
            shown.cancelByUser();
        }
    }

    private void cancelByUser() {
        Response response = new Response();
        // The back key, the close button and closeShown all end with -1 and "user cancel".
        response.resultCode = -1;
        response.resultMessage = "user cancel";
        close(response);
    }

    public void changeProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * The clients set and read this flag; the view itself does not act on it.
     */
    public boolean getIsError() {
        return isError;
    }

    public void setIsError(boolean isError) {
        this.isError = isError;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setInProgressVisibility(int visibility) {
        inProgressView.setVisibility(visibility);
    }

    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setWebViewFrameVisibility(int visibility) {
        webViewFrame.setVisibility(visibility);
    }

    public void setErrorViewVisibility(int visibility) {
        errorView.setVisibility(visibility);
    }
}
