/*
 * Callback that receives a subscription verification answer as code, message and result text.
 */
package net.zalvovan.m.billing.raven.network.callback;

public interface OnSubscriptionVerifyCallback {
    void onSubscriptionVerify(int resCode, String msg, String result);
}
