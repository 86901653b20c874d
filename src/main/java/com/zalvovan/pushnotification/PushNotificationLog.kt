/*
 * Builds parameter maps for push-related platform logs and passes them to the LogImpl singleton.
 * sendNewVersion and receivePush go through sendPlatformLog. receivedPushExecute goes through
 * savePlatformLog with a context. Both push methods store the sender id as a Long when it is all
 * digits and parses, and as the raw string otherwise.
 */
package com.zalvovan.pushnotification

import android.content.Context
import android.text.TextUtils
import com.zalvovan.core.LogImpl

object PushNotificationLog {

    private val SDK_VERSION = 6

    private val PUSH = 103

    fun sendNewVersion(kitName: String, version: String, gameCode: String) {

        val params = HashMap<String, Any>()
        params["kitName"] = kitName
        params["version"] = version
        params["gameCode"] = gameCode

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, params)
    }

    fun receivePush(
            gameCode: String, senderId: String, pushType: Int, crossSegmentId: Long, historyId: Long,
            segmentId: Long) {

        val params = HashMap<String, Any>()
        params["GameCode"] = gameCode
        params["PushType"] = pushType
        params["CrossSegmentId"] = crossSegmentId
        params["HistoryId"] = historyId
        params["SegmentId"] = segmentId

        // "12345" becomes 12345L and "abc" stays a string. A digit string beyond the Long range,
        // such as twenty nines, makes parseLong throw, so the catch keeps the original string.
        if (!TextUtils.isEmpty(senderId) && TextUtils.isDigitsOnly(senderId)) {
            try {
                params["SenderId"] = java.lang.Long.parseLong(senderId)
            } catch (e: NumberFormatException) {
                e.printStackTrace()

                params["SenderId"] = senderId
            }

        } else {
            params["SenderId"] = senderId
        }

        LogImpl.getInstance().sendPlatformLog(PUSH, 3, params)
    }

    /**
     * Uses the same keys as receivePush minus PushType. The NotificationExecuteService passes its
     * pushId, which defaults to "0", as senderId.
     */
    fun receivedPushExecute(
            context: Context, gameCode: String, senderId: String, crossSegmentId: Long,
            historyId: Long, segmentId: Long) {

        val params = HashMap<String, Any>()
        params["GameCode"] = gameCode
        params["CrossSegmentId"] = crossSegmentId
        params["HistoryId"] = historyId
        params["SegmentId"] = segmentId

        if (!TextUtils.isEmpty(senderId) && TextUtils.isDigitsOnly(senderId)) {
            try {
                params["SenderId"] = java.lang.Long.parseLong(senderId)
            } catch (e: NumberFormatException) {
                e.printStackTrace()

                params["SenderId"] = senderId
            }

        } else {
            params["SenderId"] = senderId
        }

        // Unlike the other two methods, this one calls savePlatformLog with a context rather than
        // sendPlatformLog.
        LogImpl.getInstance().savePlatformLog(context, PUSH, 4, params)
    }
}
