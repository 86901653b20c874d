/*
 * Declares what each sign-in channel plug-in supplies: its identifying values, option flags,
 * configuration checks, and sign-in, auto sign-in, sign-out and channel-link calls that report
 * back through Session listeners. It also inherits the IPlugin events.
 */
package com.zalvovan.plugin;

import com.zalvovan.Session;

/**
 * A sign-in channel plug-in, registered with the ChannelManager under its name.
 */
public interface IChannel extends IPlugin {
    String getCode();

    String getName();

    String getIdKey();

    boolean provideOption();

    boolean provideCancelOption();

    void initialize();

    boolean checkConfiguration();

    void print();

    void signIn(Session.ConnectToChannelListener listener);

    void autoSignIn(Session.ChannelSignInListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    void setChannel(String url, String query, String quota, Session.ConnectToChannelListener listener);
}
