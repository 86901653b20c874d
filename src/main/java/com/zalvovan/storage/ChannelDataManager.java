/*
 * Stores two strings per channel name in one private preferences file, under name + ".token" and
 * name + ".id". A getter returns null when nothing was saved for that name.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps each channel's token and connected channel ID in SharedPreferences.
 */
public class ChannelDataManager {
    private static final String PREFERENCES_NAME = "zalvovan_channel";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getChannelToken(Context context, String channelName) {
        return getPreferences(context).getString(channelName + ".token", null);
    }

    public static void setChannelToken(Context context, String channelName, String token) {
        // apply writes to disk in the background, but a following get sees the new value at once.
        // Passing null removes the key.
        getPreferences(context).edit().putString(channelName + ".token", token).apply();
    }

    public static String getConnectedChannelID(Context context, String channelName) {
        return getPreferences(context).getString(channelName + ".id", null);
    }

    public static void setConnectedChannelID(Context context, String channelName, String channelID) {
        getPreferences(context).edit().putString(channelName + ".id", channelID).apply();
    }
}
