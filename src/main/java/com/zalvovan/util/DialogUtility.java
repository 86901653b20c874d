/*
 * Runs a GET for a game's details, then builds one AlertDialog in the task's main-thread callback:
 * a network-error notice, a start-game prompt or a store prompt. All dialog text comes from string
 * resources looked up by name. The caller's dismiss listener is attached to whichever dialog is
 * shown. No dialog appears when the activity is already finishing.
 */
package com.zalvovan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialogs that the plug-ins' pages ask for.
 */
public class DialogUtility {
    private static final String TAG = DialogUtility.class.getName();

    private DialogUtility() {
    }

    /**
     * Asks the game-info server for the game's package and store address, then offers to start
     * the game when it is installed, or to open its store page when it is not. A failed answer
     * shows the network error.
     *
     * @param themeResId the AlertDialog's theme, 0 for the default
     * @param listener hears the dialog's dismiss, or null
     */
    public static void showRunorInstallGame(final Activity activity, String gameInfoUrl, String gameCode,
                                            final int themeResId, final DialogInterface.OnDismissListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", gameCode);
        // The method is GET, so gameCode goes into the query string.
        new HttpAsyncTask(gameInfoUrl, "GET").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                String packageName = null;
                String storeUrl = null;
                // Every failure leaves packageName null, and show turns that into the
                // network-error dialog. This covers an HTTP error, JSON that won't parse, and a
                // resultCode other than 0.
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // A missing resultCode reads as -1, so a reply without one counts as a
                        // failure.
                        if (json.optInt("resultCode", -1) == 0) {
                            // optString gives "" for a missing key, and show treats "" the same as
                            // null.
                            packageName = json.optString("packageName");
                            storeUrl = json.optString("storeUrl");
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "showRunorInstallGame: " + e.getMessage());
                    }
                } else {
                    Log.w(TAG, "showRunorInstallGame: " + result);
                }
                // show is reached on every path, so the caller gets either a dialog or, for a
                // finishing activity, only a log line.
                show(activity, themeResId, listener, packageName, storeUrl);
            }
        });
    }

    private static void show(final Activity activity, int themeResId, DialogInterface.OnDismissListener listener,
                             String packageName, final String storeUrl) {
        // The reply can arrive after the user has left the screen, and then no dialog is shown and
        // the dismiss listener is never called.
        if (activity.isFinishing()) {
            Log.w(TAG, "showRunorInstallGame: activity is finishing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeResId);
        if (TextUtils.isEmpty(packageName)) {
            // A null button listener closes the dialog when tapped and does nothing else.
            builder.setMessage(getString(activity, "nm_uiview_network_error"))
                    .setPositiveButton(getString(activity, "nm_uiview_ok"), null);
        } else {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry, which selects the store branch below.
            final Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                builder.setMessage(getString(activity, "nm_uiview_start_game_desc"))
                        .setPositiveButton(getString(activity, "nm_uiview_start_game_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                start(activity, launchIntent);
                            }
                        })
                        .setNegativeButton(getString(activity, "nm_uiview_start_game_cancle"), null);
            } else {
                builder.setMessage(getString(activity, "nm_uiview_download_game_desc"))
                        .setPositiveButton(getString(activity, "nm_uiview_download_game_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // storeUrl is passed to Uri.parse as given, which does not check
                                // it. A missing handler for the link is caught in start.
                                start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                            }
                        })
                        .setNegativeButton(getString(activity, "nm_uiview_download_game_cancle"), null);
            }
        }
        AlertDialog dialog = builder.create();
        // The listener is set on the dialog itself, so it also hears a dismissal by back press or
        // outside touch, not only by the buttons.
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the tap only logs, and the dialog still closes as
            // usual after a button press.
            Log.w(TAG, "showRunorInstallGame: " + e.getMessage());
        }
    }

    private static String getString(Activity activity, String name) {
        // The ID is found by name at run time, so every name used here must exist as a string
        // resource in the app's package.
        return activity.getString(Utils.getStringId(activity.getApplicationContext(), name));
    }
}
