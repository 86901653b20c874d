package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn). There is no
 * signed-in account until {@link #signIn} signs one in (a test's own call, or the start example's).
 */
public class GoogleSignIn {
    private static volatile GoogleSignInAccount account;

    /** Signs the account in on this device; null signs the current one out. */
    public static void signIn(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    /**
     * Ignores the context, unlike Google's, which reads the account stored for it.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }
}
