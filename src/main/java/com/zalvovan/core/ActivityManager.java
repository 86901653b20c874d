/*
 * Singleton that holds the game's activity, the application context taken from it, and two
 * name-keyed maps of UI views and deep-link handlers. getPlugins builds a fresh list of
 * ChannelManager's channels followed by the UI views, and each lifecycle method forwards to that
 * list in that order. Deep-link Uris are routed by their host to the handler registered for it.
 * The application context can also be set directly, with no activity.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IPlugin;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the game's activity and the application context, the registered UI-view and deep-link
 * plug-ins, and forwards the activity's lifecycle to every plug-in.
 */
public class ActivityManager {
    private static final String TAG = ActivityManager.class.getName();

    private Activity activity;
    /**
     * SessionImpl and ConfigurationImpl read this and treat null as not yet started.
     */
    private Context applicationContext;
    /**
     * LinkedHashMap keeps registration order, which sets the order in which views get lifecycle
     * calls. A repeated name replaces the earlier view in place.
     */
    private final Map<String, IUIView> uiViews = new LinkedHashMap<>();
    private final Map<String, IDeepLink> deepLinks = new LinkedHashMap<>();

    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // A null activity clears the activity but keeps the last application context.
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void registerUIView(String name, IUIView view) {
        uiViews.put(name, view);
    }

    /** Every registered plug-in: the channels, then the UI views. */
    public List<IPlugin> getPlugins() {
        // A new list on each call, so a plug-in that registers another during a lifecycle loop
        // does not disturb the iteration. Channels always come before UI views.
        List<IPlugin> plugins = new ArrayList<IPlugin>(ChannelManager.getInstance().getChannels());
        plugins.addAll(uiViews.values());
        return plugins;
    }

    public void registerDeepLink(String host, IDeepLink deepLink) {
        deepLinks.put(host, deepLink);
    }

    /** The app's one deep-link scheme, which the manifest's VIEW intent filter declares. */
    public static String getDeepLinkScheme(Context context) {
        // The scheme is a string resource named nm_deeplink_scheme, looked up by name through
        // Utils.getStringId.
        return context.getString(Utils.getStringId(context, "nm_deeplink_scheme"));
    }

    /** Hands the Uri to the plug-in registered for its host. */
    public void startDeepLink(Uri uri) {
        IDeepLink deepLink = uri == null ? null : deepLinks.get(uri.getHost());
        if (deepLink == null) {
            Log.w(TAG, "startDeepLink: no plug-in for " + uri);
            return;
        }
        deepLink.onDeepLink(uri);
    }

    public void onResume() {
        // Calls run in getPlugins order, and an exception from one plug-in stops the calls to the
        // rest.
        for (IPlugin plugin : getPlugins()) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (IPlugin plugin : getPlugins()) {
            plugin.onPause();
        }
    }

    public void onStop() {
        for (IPlugin plugin : getPlugins()) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (IPlugin plugin : getPlugins()) {
            plugin.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every plug-in gets every result, so filtering by request code is left to each plug-in.
        for (IPlugin plugin : getPlugins()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IPlugin plugin : getPlugins()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IPlugin plugin : getPlugins()) {
            plugin.onConfigurationChanged(newConfig);
        }
    }
}
