/*
 * Static helpers that read values through an Android Context: dp-to-pixel conversion, the device's
 * Android ID, the app label, clipboard text, manifest meta-data and the app icon. They also
 * resolve resource IDs by name and type with getIdentifier in the app's own package, so code can
 * reach layouts, views, strings and drawables from their names.
 */
package com.zalvovan.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;

import com.zalvovan.Log;

/**
 * Helpers for the plug-ins: resources looked up by name, metadata, device and clipboard values.
 */
public class Utils {
    private static final String TAG = Utils.class.getName();

    private Utils() {
    }

    public static int dpToPixel(int dp, Context context) {
        // applyDimension multiplies by the display density, so 10 dp at density 2.0 gives 20.0.
        // The cast drops any fraction, so 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // getApplicationLabel falls back to the package name when the app has no label, and
        // String.valueOf turns the CharSequence into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** The clipboard's first text, or "" when it holds none. */
    public static String getClipData(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // An absent clipboard service or an empty clipboard returns "" before any clip is fetched.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read. coerceToText gives text even for a URI or intent item, so a
        // non-text clip still yields a string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    /** The application's icon, the fallback for a missing notification icon. */
    public static int getIconResourceID(Context context) {
        return context.getApplicationInfo().icon;
    }

    /** A string from the application's manifest meta-data, or null. */
    public static String getMetaDataString(Context context, String key) {
        try {
            // GET_META_DATA is needed here, because without it info.metaData is null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A key that is missing, or that holds a value that is not a string, gives null.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getMetaDataString: " + e.getMessage());
            return null;
        }
    }

    private static int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 when the app's package has no resource of that name and type, so
        // every getter above returns 0 for an unknown name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
