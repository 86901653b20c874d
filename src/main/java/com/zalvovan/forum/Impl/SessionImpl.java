/*
 * Builds and validates the cookie data that identifies the player to the forum. It takes the game
 * code from Configuration, the language from the default locale, and the player ID and token from
 * the core session. getCookieString and checkCookie apply the same checks in the same order, so
 * the first missing value decides which exception is thrown. getCookie returns only the fixed call
 * type.
 */
package com.zalvovan.forum.Impl;

import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SessionImpl {
    private static final String TAG = SessionImpl.class.getName();

    private static class SessionImplHolder {
        static final SessionImpl instance = new SessionImpl();

        private SessionImplHolder() {
        }
    }

    public static SessionImpl getInstance() {
        return SessionImplHolder.instance;
    }

    /**
     * The result looks like "NMGameCode=g; NMLanguage=en_US; NMPlayerID=p; NMGameToken=t;
     * callType=0; ", with every pair followed by "; ", including the last.
     */
    public String getCookieString() {
        String gameCode = Configuration.getGameCode();
        String language = Locale.getDefault().toString();
        String playerID = com.zalvovan.core.SessionImpl.getInstance().getPlayerID();
        String gameToken = com.zalvovan.core.SessionImpl.getInstance().getGameToken();
        StringBuilder strBuilder = new StringBuilder();
        // Each value is checked just before it is appended, so a failure discards the partly built
        // string. The first three checks raise InvalidParameterException and a missing token
        // raises IllegalStateException; these are unrelated types, so a handler for one does not
        // catch the other.
        if (TextUtils.isEmpty(gameCode)) {
            Log.e(TAG, "Not Authenticated: NMGameCode is null");
            throw new InvalidParameterException("NMGameCode is null");
        }
        strBuilder.append("NMGameCode=" + gameCode + "; ");
        // Locale.toString is empty for a locale with no language or country, such as Locale.ROOT,
        // which makes this check fail.
        if (TextUtils.isEmpty(language)) {
            Log.e(TAG, "Not Authenticated: NMLanguage is null");
            throw new InvalidParameterException("NMLanguage is null");
        }
        strBuilder.append("NMLanguage=" + Locale.getDefault().toString() + "; ");
        if (TextUtils.isEmpty(playerID)) {
            Log.e(TAG, "Not Authenticated: NMPlayerID is null");
            throw new InvalidParameterException("NMPlayerID is null");
        }
        strBuilder.append("NMPlayerID=" + playerID + "; ");
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not Authenticated: NMGameToken is null");
            throw new IllegalStateException("Not Authenticated: NMGameToken is null");
        }
        strBuilder.append("NMGameToken=" + gameToken + "; ");
        // callType is always 0, matching the single entry getCookie returns.
        strBuilder.append("callType=0; ");
        String cookie = strBuilder.toString();
        // The cookie carries the game token, so its content is not logged
        Log.d(TAG, "generate cookie");
        return cookie;
    }

    /**
     * Returns a new map on each call holding only callType; no identity values are included or
     * checked.
     */
    public Map<String, String> getCookie() {
        Map<String, String> cookieMap = new HashMap<>();
        cookieMap.put("callType", "0");
        Log.d(TAG, "generate cookie : " + cookieMap.toString());
        return cookieMap;
    }

    /**
     * Runs the getCookieString checks without building anything, so a caller can fail early with
     * the same exceptions.
     */
    public void checkCookie() {
        String gameCode = Configuration.getGameCode();
        String language = Locale.getDefault().toString();
        String playerID = com.zalvovan.core.SessionImpl.getInstance().getPlayerID();
        String gameToken = com.zalvovan.core.SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameCode)) {
            Log.e(TAG, "Not Authenticated: NMGameCode is null");
            throw new InvalidParameterException("NMGameCode is null");
        } else if (TextUtils.isEmpty(language)) {
            Log.e(TAG, "Not Authenticated: NMLanguage is null");
            throw new InvalidParameterException("NMLanguage is null");
        } else if (TextUtils.isEmpty(playerID)) {
            Log.e(TAG, "Not Authenticated: NMPlayerID is null");
            throw new InvalidParameterException("NMPlayerID is null");
        } else if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not Authenticated: NMGameToken is null");
            throw new IllegalStateException("Not Authenticated: NMGameToken is null");
        }
    }
}
