package com.zalvovan.forum.view.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the forum view's "not show today" choices, as JSON {date, url} by url, and the plug-in
 * version in SharedPreferences.
 */
public class ForumWebViewDataManager {
    private static final String TAG = ForumWebViewDataManager.class.getName();
    private static final String PREFERENCES_NAME = "zalvovan_forum_webview";
    /**
     * The url is added to this prefix, so each url has its own entry and a different url writes a
     * new one.
     */
    private static final String KEY_TRANSACTION = "transaction.";
    private static final String KEY_VERSION = "version";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The date saved for the url, or "" when nothing is saved. */
    public static String loadTransactions(Context context, String url) {
        // The null default tells "nothing saved" apart from a saved entry.
        String saved = getPreferences(context).getString(KEY_TRANSACTION + url, null);
        if (saved == null) {
            return "";
        }
        try {
            // A saved entry without a date gives "".
            return new JSONObject(saved).optString("date", "");
        } catch (JSONException e) {
            // An entry that does not parse counts as nothing saved.
            Log.w(TAG, "loadTransactions: " + e.getMessage());
            return "";
        }
    }

    public static void saveTransaction(Context context, JSONObject transaction) {
        // Keyed by the transaction's own url, so it replaces any earlier entry for that url; with
        // no url, the key is the bare prefix.
        getPreferences(context).edit()
                .putString(KEY_TRANSACTION + transaction.optString("url"), transaction.toString()).apply();
    }

    /** The stored plug-in version, or "" when none is stored. */
    public static String getVersion(Context context) {
        return getPreferences(context).getString(KEY_VERSION, "");
    }

    public static void setVersion(Context context, String version) {
        // The version is stored as given.
        getPreferences(context).edit().putString(KEY_VERSION, version).apply();
    }
}
