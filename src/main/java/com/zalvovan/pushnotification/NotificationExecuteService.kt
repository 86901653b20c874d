/*
 * Handles a tap on a push notification: when started with extras, it records a click log, opens
 * either the activity intent carried in "executeIntent" or the app's launch activity, cancels the
 * notification named by "notificationId", and stops itself. The click log combines the push id and
 * segment ids from the extras with a game code read from the nmconfiguration XML resource. Without
 * a game code, no click log is recorded. Binding is not supported.
 */
package com.zalvovan.pushnotification

import android.app.Service
import android.content.Intent
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.NotificationManagerCompat
import android.text.TextUtils
import com.zalvovan.Log
import com.zalvovan.core.ActivityManager
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

class NotificationExecuteService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "NotificationExecuteService onStartCommand")

        // The application context is handed to the shared ActivityManager before any checks, so
        // this happens even when the intent turns out to be empty.
        val activityManager = ActivityManager.getInstance()
        activityManager.setApplicationContext(applicationContext)

        // A null intent or missing extras stops the service with no log, no launch and no cancel.
        if (intent == null) {
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }

        val bundle = intent.extras
        if (bundle == null) {
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        Log.d(TAG, "Push Data: " + intent.extras)

        sendClickLog(bundle)

        // The caller-supplied intent wins. Otherwise the package's launch intent is used, and if
        // neither exists nothing opens, but the notification is still cancelled.
        val executeIntent = intent.getParcelableExtra<Intent>("executeIntent")
        if (executeIntent != null) {
            startActivity(executeIntent)
        } else {
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                startActivity(launchIntent)
            }
        }

        // getInt yields 0 when the key is absent, so notification id 0 is cancelled in that case.
        val notificationId = bundle.getInt("notificationId")
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.cancel(notificationId)
        stopSelf()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Log.v(TAG, "onDestroy")
        super.onDestroy()
    }

    /**
     * pushId defaults to "0". The ids stay -1 when segmentInfo is empty, is not valid JSON, or
     * lacks a key. For example, {"csId":5} gives csId 5, hId -1 and sId -1.
     */
    private fun sendClickLog(bundle: Bundle) {
        val pushId: String = bundle.getString("pushId", "0")
        val segmentInfo = bundle.getString("segmentInfo", "")

        var csId = -1L
        var hId = -1L
        var sId = -1L

        if (!TextUtils.isEmpty(segmentInfo)) {
            try {
                val segmentInfoObj = JSONObject(segmentInfo)
                csId = segmentInfoObj.optLong("csId", -1)
                hId = segmentInfoObj.optLong("hId", -1)
                sId = segmentInfoObj.optLong("sId", -1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        // The click log is only sent when the game code is configured
        val gameCode = getGameCode()
        gameCode?.let {
            PushNotificationLog.receivedPushExecute(this,
                    it, pushId, csId, hId, sId)
        }
    }

    /**
     * Finds the nmconfiguration XML resource by name and walks its pull-parser events, remembering
     * the latest start tag. It returns the first text seen while that tag is "gamecode" in any
     * letter case. It returns null if the resource is missing, parsing throws, or no such text
     * exists.
     */
    private fun getGameCode(): String? {
        val xmlRid = resources.getIdentifier("nmconfiguration", "xml", packageName)
        if (xmlRid != 0) {
            var parser: XmlResourceParser? = null
            try {
                parser = resources.getXml(xmlRid)
                var strTag = ""
                var parserEvent = parser.eventType
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    when (parserEvent) {
                        XmlPullParser.START_TAG -> strTag = parser.name
                        XmlPullParser.TEXT -> when (strTag.toLowerCase()) {
                            "gamecode" -> return parser.text
                        }
                    }
                    parserEvent = parser.next()
                }
            } catch (e: Exception) {
                Log.w(TAG, "nmconfiguration.xml file parsing fail. Send log with no gameCode.")
                e.printStackTrace()
                return null
            } finally {
                // Runs on every exit, including the early return from inside the loop, so the
                // parser is always closed.
                parser?.close()
            }

        } else {
            Log.w(TAG, "nmconfiguration.xml file is not found.")
            return null
        }

        return null
    }

    companion object {

        private val TAG = "NotificationExecute"
    }
}
