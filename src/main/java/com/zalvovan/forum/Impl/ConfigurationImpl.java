/*
 * Resolves forum settings from strings that the core session returns for fixed keys. When a value
 * is empty or fails validation, the getter falls back to a built-in default. Each getter reads its
 * key again on every call, so a changed session value shows up on the next call.
 */
package com.zalvovan.forum.Impl;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

public class ConfigurationImpl {
    private static final String DEFAULT_FORUM_SERVER_URL = "https://forumapi.example";
    private static final String DEFAULT_FORUM_STROKE_COLOR = "#006dcd";
    private static final boolean DEFAULT_FORUM_USE_DIM = true;
    private static final boolean DEFAULT_FORUM_USE_ROTATION = false;
    private static final String DEFAULT_FORUM_WEBVIEW_URL = "http://forum.example";
    public static final String TAG = ConfigurationImpl.class.getCanonicalName();

    /**
     * The holder is initialized only on the first getInstance call, so the singleton is created
     * lazily and the JVM creates it once across threads.
     */
    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();

        private ConfigurationImplHolder() {
        }
    }

    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }

    public String getForumServerURL() {
        String url = com.zalvovan.core.SessionImpl.getInstance().getUrl("forumServerUrl");
        if (TextUtils.isEmpty(url)) {
            return DEFAULT_FORUM_SERVER_URL;
        }
        // An empty value, or one that URLUtil rejects, yields the default; otherwise the stored
        // string is returned unchanged.
        return !URLUtil.isValidUrl(url) ? DEFAULT_FORUM_SERVER_URL : url;
    }

    public String getForumWebViewURL() {
        String url = com.zalvovan.core.SessionImpl.getInstance().getUrl("forumWebViewUrl");
        if (TextUtils.isEmpty(url)) {
            return DEFAULT_FORUM_WEBVIEW_URL;
        }
        if (!URLUtil.isValidUrl(url)) {
            return DEFAULT_FORUM_WEBVIEW_URL;
        }
        // Only one trailing slash is dropped, so "base/" becomes "base" while "base//" becomes
        // "base/".
        if (url.endsWith("/")) {
            String processedUrl = url.substring(0, url.length() - 1);
            Log.d(TAG, "remove last slash: " + processedUrl);
            return processedUrl;
        }
        return url;
    }

    public String getForumStrokeColor() {
        String color = com.zalvovan.core.SessionImpl.getInstance().getUrl("forumStrokeColor");
        if (TextUtils.isEmpty(color)) {
            return DEFAULT_FORUM_STROKE_COLOR;
        }
        try {
            // The parse only validates. The caller gets the original text, such as "#1a2b3c" or a
            // color name Color accepts, not the parsed int.
            Color.parseColor(color);
            return color;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return DEFAULT_FORUM_STROKE_COLOR;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return DEFAULT_FORUM_STROKE_COLOR;
        }
    }

    public boolean getForumUseDim() {
        String dim = com.zalvovan.core.SessionImpl.getInstance().getUrl("forumUseDim");
        // Defaults to true: only "false" in any case turns dimming off, so "FALSE" gives false
        // while "no" gives true.
        return TextUtils.isEmpty(dim) || !dim.equalsIgnoreCase("false");
    }

    public boolean getForumUseRotation() {
        String rotation = com.zalvovan.core.SessionImpl.getInstance().getUrl("forumRotation");
        // Defaults to false: only "true" in any case enables rotation.
        return !TextUtils.isEmpty(rotation) && rotation.equalsIgnoreCase("true");
    }

    public boolean getForumUseFloatingBackButton() {
        String enable = com.zalvovan.core.SessionImpl.getInstance().getUrl("forumFloatingBackButton");
        // Same rule as dimming: an empty value or anything but "false" keeps the floating back
        // button on.
        return TextUtils.isEmpty(enable) || !enable.equalsIgnoreCase("false");
    }
}
