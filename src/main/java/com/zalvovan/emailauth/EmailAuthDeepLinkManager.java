package com.zalvovan.emailauth;

import android.net.Uri;

import com.zalvovan.core.ActivityManager;

/**
 * The e-mail sign-in view's deep links, {scheme}://{host}{path}?{query}, on the app's one deep-link
 * scheme: it hands them to the plug-in registered for their host.
 */
public class EmailAuthDeepLinkManager {
    /** The e-mail sign-in plug-in's name in a deep link's close parameter. */
    private static final String NAME = "emailauth";

    private EmailAuthDeepLinkManager() {
    }

    public static String getScheme() {
        // The scheme is read on every call from the application context.
        return ActivityManager.getDeepLinkScheme(ActivityManager.getInstance().getApplicationContext());
    }

    /** The url with close={@value #NAME}: the plug-in it opens closes this one. */
    public static Uri appendClose(String url) {
        // appendQueryParameter adds to any query already there, so a url that already has close
        // ends up with two.
        return Uri.parse(url).buildUpon().appendQueryParameter("close", NAME).build();
    }

    /** The url with the callback parameter: the plug-in it opens calls back that one when it closes. */
    public static Uri appendCallback(String url, String callback) {
        // Uri.Builder encodes the callback value, so it may hold characters reserved in a query.
        return Uri.parse(url).buildUpon().appendQueryParameter("callback", callback).build();
    }

    public static void startDeepLink(Uri uri) {
        ActivityManager.getInstance().startDeepLink(uri);
    }
}
