package com.zalvovan.forum.view.common;

import android.net.Uri;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.forum.view.ForumWebView;

/**
 * Builds the forum's deep links, {scheme}://{host}{path}, on the app's one deep-link scheme, and
 * hands them to the plug-in registered for their host.
 */
public class ForumWebViewDeepLinkManager {

    private static Uri getUri(String host, String path) {
        String scheme = ActivityManager.getDeepLinkScheme(ActivityManager.getInstance().getApplicationContext());
        // Built by joining strings, so host and path are not encoded.
        return Uri.parse(scheme + "://" + host + path);
    }

    /** {scheme}://{name}/close */
    public static Uri getCloseUri(String name) {
        return getUri(name, "/close");
    }

    /** {scheme}://{name}/callback */
    public static Uri getCallbackUri(String name) {
        return getUri(name, "/callback");
    }

    /** {scheme}://{callback kit of the deep link that opened the forum}/rewarded */
    public static Uri getRewardedUri() {
        // The host is ForumWebView's callback; a null callback joins as the text "null".
        return getUri(ForumWebView.getInstance().getCallback(), "/rewarded");
    }

    public static void startDeepLink(Uri uri) {
        ActivityManager.getInstance().startDeepLink(uri);
    }
}
