package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The session and activity events that every plug-in, channel or UI view, is given.
 */
public interface IPlugin {
    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int status);

    /**
     * The activity events arrive only after the activity's own handling, since
     * NMGUnityPlayerActivity calls super first.
     */
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
