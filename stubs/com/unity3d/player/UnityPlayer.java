package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). It is a plain
 * FrameLayout with no engine inside. Messages sent to the game's scripts are kept in order in
 * {@link #messages}, as {object, method, message}, and logged.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /** Every message sent to Unity, in order, as {object, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        messages.add(new String[] {object, method, message});
        Log.d(TAG, "UnitySendMessage " + object + "." + method + "(" + message + ")");
    }
}
