/*
 * Callback that receives a subscription status answer as code, message and result text.
 */
package net.zalvovan.m.billing.raven.network.callback;

public interface OnSubscriptionStatusCallback {
    void onSubscriptionStatus(int resCode, String msg, String result);
}
