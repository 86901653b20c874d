/*
 * Full-window dialog over the activity that shows an e-mail address and reports the user's choice
 * to an Executor.EmailAuthViewListener as a Response. Confirm gives resultCode 0 with "show",
 * while the close button and the back key give -1 with "user cancel". The layout and view ids are
 * looked up by name at runtime through Utils, so a missing view is logged and its control simply
 * does nothing. The activity's system UI visibility flags are captured at construction and
 * reapplied whenever the dialog regains focus, so its bars match the activity behind it.
 */
package com.zalvovan.emailauth.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.emailauth.Executor;
import com.zalvovan.emailauth.Response;
import com.zalvovan.util.Utils;

public class RecoveryEmailDialog extends Dialog {
    private static final String TAG = RecoveryEmailDialog.class.getName();

    private Activity activity;
    private String emailAddress;
    private Executor.EmailAuthViewListener listener;

    /**
     * Copied from the activity's decor view in the constructor and reapplied on each focus gain.
     */
    private int systemUiVisibility;

    public RecoveryEmailDialog(Activity activity, int themeResourceId, String emailAddress, Executor.EmailAuthViewListener listener) {
        super(activity, themeResourceId);

        this.activity = activity;
        this.emailAddress = emailAddress;
        this.listener = listener;

        Window window = getWindow();
        if ( window != null ) {
            // requestFeature must run before any content is set, and content is set later, in
            // onCreate.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_email_auth_background_color"));
            // ADJUST_NOTHING keeps the layout from resizing or panning when the soft keyboard
            // appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // The dialog is a separate window, so it gets its own copy of the activity's flags, e.g.
        // fullscreen or hidden navigation bars.
        systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_email_auth_recovery_view"));

        Button closeButton = (Button) findViewById(Utils.getViewId(getContext(), "nm_email_auth_recovery_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_email_auth_recovery_close is not found. nm_email_auth_recovery_view.xml is modified?");

        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the dialog is dismissed; with no listener the
                    // dialog still closes.
                    Response response = new Response();
                    response.resultCode = -1;
                    response.resultMessage = "user cancel";

                    if (listener != null) {
                        listener.onResult(response);
                    }
                    dismiss();
                }
            });
        }

        Button confirmButton = (Button) findViewById(Utils.getViewId(getContext(), "nm_email_auth_recovery_confirm"));
        if (confirmButton == null) {
            Log.w(TAG, "nm_email_auth_recovery_confirm is not found. nm_email_auth_recovery_view.xml is modified?");

        } else {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // resultCode 0 with "show" is the only non-cancel outcome this dialog reports.
                    Response response = new Response();
                    response.resultCode = 0;
                    response.resultMessage = "show";

                    if (listener != null) {
                        listener.onResult(response);
                    }
                    dismiss();
                }
            });
        }

        TextView emailAddressView = (TextView) findViewById(Utils.getViewId(getContext(), "nm_email_auth_recovery_email_address"));
        if (emailAddressView == null) {
            Log.w(TAG, "nm_email_auth_recovery_email_address is not found. nm_email_auth_recovery_view.xml is modified?");

        } else {
            // A null or empty address leaves the layout's own text in the view.
            if (!TextUtils.isEmpty(emailAddress)) {
                emailAddressView.setText(emailAddress);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Flags are reapplied only when focus returns, for example after another window over the
        // dialog closes.
        if ( hasFocus ) {
            Window window = getWindow();
            if ( window == null )
                return;

            View decorView = window.getDecorView();
            if ( decorView == null )
                return;

            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    public void onBackPressed() {
        // Back gives the same cancel Response as the close button, and then Dialog's default back
        // handling closes the dialog.
        Response response = new Response();
        response.resultCode = -1;
        response.resultMessage = "user cancel";

        if (listener != null) {
            listener.onResult(response);
        }
        super.onBackPressed();
    }
}
