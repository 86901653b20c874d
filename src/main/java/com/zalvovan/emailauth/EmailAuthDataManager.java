/*
 * Static helpers over one private preferences file: each call fetches it from the context, and
 * every write uses apply, so it reaches disk in the background while later reads in the process
 * already see it.
 */
package com.zalvovan.emailauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the e-mail sign-in token's expiry and the plug-in's version in SharedPreferences.
 */
public class EmailAuthDataManager {
    private static final String SETTING_FILENAME = "ZalvovanS.EmailAuth";
    private static final String KEY_VERSION = "ZalvovanS.EmailAuthVersion";
    private static final String KEY_EXPIRES_IN = "ZalvovanS.EmailAuthExpiresIn";

    private EmailAuthDataManager() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when no expiry is stored; read as an absolute time in milliseconds, that is long past.
     */
    public static long getExpiresIn(Context context) {
        return getPreferences(context).getLong(KEY_EXPIRES_IN, 0);
    }

    public static void setExpiresIn(Context context, long expiresIn) {
        getPreferences(context).edit().putLong(KEY_EXPIRES_IN, expiresIn).apply();
    }

    /** The stored version, or "" when none is stored. */
    public static String getVersion(Context context) {
        return getPreferences(context).getString(KEY_VERSION, "");
    }

    /**
     * A null or empty version removes the key instead of storing it, so getVersion then gives its
     * default of "".
     */
    public static void setVersion(Context context, String version) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.apply();
    }
}
