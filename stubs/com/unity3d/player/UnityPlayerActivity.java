package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's host activity (com.unity3d.player.UnityPlayerActivity). It creates
 * the player view, shows it, and makes this activity the player's current activity.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Unlike Unity, pause, resume and destroy are never passed on to the player.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        UnityPlayer.currentActivity = this;
    }
}
