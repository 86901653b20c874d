package com.zalvovan.emailauth;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The e-mail sign-in API: holds the token and the account's values that the server's answers
 * gave, and runs requests through {@link Executor}.
 */
public class EmailAuthAPI {
    private static final String TAG = EmailAuthAPI.class.getName();

    private final Context context;
    private final String clientId;
    /**
     * Final and changed in place by update, so getToken always hands out this same live object.
     */
    private final EmailAuthToken token = new EmailAuthToken();
    private final Map<String, Object> profile = new HashMap<>();
    /**
     * Starts as "", the same as the token's first userKey, so nothing is cleared until the token's
     * userKey changes.
     */
    private String profileUserKey = "";

    public EmailAuthAPI(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    public EmailAuthToken getToken() {
        return token;
    }

    /**
     * Returns Executor's code: 1 when the callback will come, or -1, -2 or -3 when nothing was
     * started.
     */
    public int execute(Request request) {
        return new Executor(request, this).execute();
    }

    /** The token's and the account's values for the keys asked; a key with no value is left out. */
    public Map<String, Object> getValues(Set<String> keys) {
        Map<String, Object> values = new HashMap<>();
        if (keys == null) {
            return values;
        }
        for (String key : keys) {
            switch (key) {
                case "accessToken":
                    values.put(key, token.accessToken);
                    break;
                case "refreshToken":
                    values.put(key, token.refreshToken);
                    break;
                case "userKey":
                    values.put(key, token.userKey);
                    break;
                case "expiresIn":
                    values.put(key, token.expiresIn);
                    break;
                default:
                    // Goes through profile() first, which may clear values kept for another
                    // account before they can be read.
                    if (profile().containsKey(key)) {
                        values.put(key, profile.get(key));
                    }
                    break;
            }
        }
        return values;
    }

    /** The account's values, emptied when the token's account (userKey) changed or the token was cleared. */
    private Map<String, Object> profile() {
        // TextUtils.equals counts two nulls as equal, so a null userKey on both sides keeps the
        // values.
        if (!TextUtils.equals(token.userKey, profileUserKey)) {
            profile.clear();
            profileUserKey = token.userKey;
        }
        return profile;
    }

    String getClientId() {
        return clientId;
    }

    /**
     * Keeps a successful answer's values: an answer with an access token renews the token, its
     * expiresIn (seconds from now) kept as an absolute time; the other values are the account's.
     */
    void update(Map<String, Object> data) {
        Object accessToken = data.get("accessToken");
        // An answer without an access token leaves the token as it was; only its other values
        // reach the account's values.
        if (accessToken != null && !TextUtils.isEmpty(accessToken.toString())) {
            token.accessToken = accessToken.toString();
            token.refreshToken = data.get("refreshToken") == null ? "" : data.get("refreshToken").toString();
            token.userKey = data.get("userKey") == null ? "" : data.get("userKey").toString();
            long seconds = 0;
            try {
                // A missing expiresIn reads as "null", which does not parse, so seconds stays 0
                // and the token expires at once. For example, "3600" gives now + 3,600,000 ms.
                seconds = Long.parseLong(String.valueOf(data.get("expiresIn")));
            } catch (NumberFormatException e) {
                Log.w(TAG, "update: expiresIn is not a number: " + data.get("expiresIn"));
            }
            token.expiresIn = System.currentTimeMillis() + seconds * 1000;
        }
        // The four token keys never go into the account's values, even when this answer left the
        // token unchanged.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            switch (entry.getKey()) {
                case "accessToken":
                case "refreshToken":
                case "userKey":
                case "expiresIn":
                    break;
                default:
                    // This runs after the token update, so a new userKey clears the old account's
                    // values before these are added.
                    profile().put(entry.getKey(), entry.getValue());
                    break;
            }
        }
    }
}
