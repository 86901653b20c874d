package com.zalvovan.stonemmogb.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Checks the voice chat's microphone permission.
 */
public class CheckAudioPermission {
    /**
     * @return true when RECORD_AUDIO is granted to the app
     */
    public static boolean isHasPermission(Context context) {
        // Only checks, never asks; false until the user grants it.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
