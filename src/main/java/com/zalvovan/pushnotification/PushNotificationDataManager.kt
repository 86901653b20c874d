/*
 * Keeps a version string in a private SharedPreferences file. The preferences object is created on
 * first use and cached in this singleton for all later calls.
 */
package com.zalvovan.pushnotification

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

object PushNotificationDataManager {

    private const val SETTING_FILENAME = "ZalvovanS.PN"
    private const val KEY_VERSION = "ZalvovanS.PNVersion"

    /**
     * Filled by the first call's context and reused afterwards, whatever context later callers
     * pass.
     */
    private var preferences: SharedPreferences? = null

    private fun createPreferences(context: Context): SharedPreferences? {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE)
        }
        return preferences

    }

    /**
     * An empty version removes the key, so getVersion falls back to its default. apply writes
     * asynchronously.
     */
    fun setVersion(context: Context, version: String) {
        val preferences = createPreferences(context)
        if (preferences != null) {
            val editor = preferences.edit()
            if (TextUtils.isEmpty(version)) {
                editor.remove(KEY_VERSION)
            } else {
                editor.putString(KEY_VERSION, version)
            }
            editor.apply()
        }
    }

    /**
     * Returns "1.0.0.4000" when nothing is stored or the key was removed.
     */
    fun getVersion(context: Context): String {
        val preferences = createPreferences(context)
        return preferences?.getString(KEY_VERSION, "1.0.0.4000")
                ?: "1.0.0.4000"

    }
}
