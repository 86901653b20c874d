package com.facebook;

/**
 * Stand-in for Facebook's access token (com.facebook.AccessToken). There is no current token until
 * {@link #setCurrentAccessToken} sets one (a test's own call, or the start example's).
 */
public class AccessToken {
    private static volatile AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes the token current; null signs the player out. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    @Override
    public String toString() {
        // Shows the raw token, unlike Facebook's, which hides it.
        return "AccessToken{" + token + "}";
    }
}
