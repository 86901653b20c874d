package com.zalvovan.emailauth;

import android.text.TextUtils;

/**
 * The e-mail sign-in token. expiresIn is an absolute time in milliseconds, since it is stored
 * and reloaded.
 */
public class EmailAuthToken {
    public String accessToken = "";
    public String refreshToken = "";
    public String userKey = "";
    /**
     * 0 until set, so a new token is never valid. Milliseconds since the epoch, not a duration.
     */
    public long expiresIn;

    /** True for a non-empty access token that has not expired. */
    public boolean isSessionValid() {
        // Compared with the device clock, so changing the clock changes whether the session counts
        // as valid.
        return !TextUtils.isEmpty(accessToken) && expiresIn > System.currentTimeMillis();
    }
}
