package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the voice service (com.tencent.gcloud.voice.GCloudVoiceEngine). init accepts the
 * activity, keeps it in {@link #activity} and reports success (0).
 */
public class GCloudVoiceEngine {
    private static class Holder {
        private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();
    }

    /** The activity the service was last initialised with, or null before init. */
    public volatile Activity activity;

    public static GCloudVoiceEngine getInstance() {
        return Holder.INSTANCE;
    }

    public int init(Context context, Activity activity) {
        this.activity = activity;
        return 0;
    }
}
