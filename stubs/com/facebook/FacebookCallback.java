package com.facebook;

/** Stand-in for Facebook's dialog result callback (com.facebook.FacebookCallback). */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
