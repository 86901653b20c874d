/*
 * Reads the forum web view address from the session and writes each given name and value pair as a
 * cookie for that address through the WebView CookieManager. It then flushes the cookie store.
 */
package com.zalvovan.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zalvovan.core.SessionImpl;

import java.util.Map;

/**
 * Sets the session's cookies on the forum web address, so the web view's pages see them.
 */
public class CookieHelper {
    private CookieHelper() {
    }

    public static void setZalvovanCookies(Context context, Map<String, String> cookies) {
        String url = SessionImpl.getInstance().getUrl("forumWebViewUrl");
        // Nothing is set when the address is null or empty, or when the map is null.
        if (TextUtils.isEmpty(url) || cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
        }
        // flush writes the cookies to persistent storage now, instead of waiting for the store's
        // own schedule.
        cookieManager.flush();
    }
}
