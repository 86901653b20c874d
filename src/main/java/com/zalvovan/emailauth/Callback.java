package com.zalvovan.emailauth;

/**
 * Hears the answer to a {@link Request}, on the main thread.
 */
public interface Callback {
    /**
     * Gets every outcome of a request as a Response, failures included; resultCode 0 means
     * success.
     */
    void onReceived(Response response);
}
