package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Session;

/**
 * A sign-in channel plug-in, registered with the ChannelManager under its name.
 */
public interface IChannel {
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

    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int status);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
