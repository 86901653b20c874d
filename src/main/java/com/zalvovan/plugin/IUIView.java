package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.UIView;

/**
 * A UI-view plug-in, registered with the ActivityManager under its name.
 */
public interface IUIView {
    void setLocation(int location, int option);

    void show(int type, UIView.UIViewListener listener);

    void close();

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
