package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's account (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
 * a signed-in player, known by e-mail address.
 */
public class GoogleSignInAccount {
    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
