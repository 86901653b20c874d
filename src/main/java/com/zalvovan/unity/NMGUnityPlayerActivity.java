/*
 * Calls super first in each override, then forwards the lifecycle, activity-result, permission and
 * configuration callbacks to the ActivityManager singleton. Deep links are checked when the
 * activity is created and again when a new intent reaches the running activity. Only VIEW intents
 * whose URI scheme equals the app's deep-link scheme are passed to the ActivityManager.
 */
package com.zalvovan.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;

/**
 * The game's Unity activity with the SDK inside: it forwards the activity's lifecycle to the SDK's
 * plug-ins, and hands the app's deep links (VIEW intents with the app's scheme) to the plug-in for
 * the link's host.
 */
public class NMGUnityPlayerActivity extends UnityPlayerActivity {
    private static final String TAG = NMGUnityPlayerActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This handles a link that started the activity. A link that arrives while the activity is
        // already running comes through onNewIntent instead.
        startDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls return this one and not
        // the launch intent.
        setIntent(intent);
        startDeepLink(intent);
    }

    private void startDeepLink(Intent intent) {
        Uri uri = intent.getData();
        // An intent with no action or no data is skipped. A URI with no scheme fails the equals
        // test because null never equals the configured scheme.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null
                && ActivityManager.getDeepLinkScheme(this).equals(uri.getScheme())) {
            Log.d(TAG, "startDeepLink : " + uri);
            ActivityManager.getInstance().startDeepLink(uri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The plug-ins are called after super, so Unity has handled each event before they see it.
        ActivityManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityManager.getInstance().onConfigurationChanged(newConfig);
    }
}
