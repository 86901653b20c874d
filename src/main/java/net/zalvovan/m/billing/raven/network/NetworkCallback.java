/*
 * Callback that hands back a network result code, message and result text.
 */
package net.zalvovan.m.billing.raven.network;

public interface NetworkCallback {
    void onReceive(int resultCode, String msg, String result);
}
