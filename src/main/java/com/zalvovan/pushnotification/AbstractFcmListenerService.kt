package com.zalvovan.pushnotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Log

import com.google.firebase.messaging.RemoteMessage
import com.zalvovan.core.ActivityManager
import com.zalvovan.push.FcmListenerService
import com.zalvovan.util.Utils
import java.io.IOException

import java.net.URL
import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Base FCM handler: logs receipt, ensures the default channel, then routes each message as in-game
 * or notice push. Subclasses decide in-game handling and the launch intent.
 */
abstract class AbstractFcmListenerService : FcmListenerService() {

    /**
     * Shared by the notification, its PendingIntent extra and notify(). Below API 24 it stays 0,
     * so each new notice replaces the previous one.
     */
    var notificationId = 0

    override fun onMessageReceived(message: RemoteMessage?) {
        if (message == null) return
        Log.d(TAG, "From: " + message.from)
        Log.d(TAG, "Data: " + message.data)

        val data = message.data
        // The receipt log is sent before anything can return early, so messages without an alert
        // are still counted.
        sendReceiveLog(data)

        // Runs on every message; on API 26+ the channel must exist before notify() or the
        // notification is not shown.
        createNotificationChannel()

        // A message counts as in-game when it has no pushId.
        if (isInGamePush(data)) {
            inGameNotification(message)
        } else {
            noticeNotification(message)
        }
    }

    // 인게임 푸시
    abstract fun inGameNotification(message: RemoteMessage)

    protected fun noticeNotification(message: RemoteMessage) {
        val alert = message.data["alert"]
        // No alert text means nothing is shown at all.
        if (alert == null || alert.isEmpty()) return

        val payload = NotificationPayload()

        val title = message.data["title"]

        if (title != null) {
            payload.title = decodeString(title)
        } else {
            // Without a title the application name is used, so the notification always has a
            // heading.
            payload.title = Utils.getApplicationName(this)
        }
        payload.alert = decodeString(alert)

        // 기본
        val largeIconUrl = message.data["large-icon"]
        if (largeIconUrl != null) {
            payload.largeIconUrl = largeIconUrl
        }

        val contentData = message.data["content-data"]
        if (contentData != null) {
            try {
                val jsonObject = JSONObject(contentData)
                // Unknown or missing types, including MOVIE, leave payload.type at DEFAULT and
                // fall back to plain big-text style.
                val type = jsonObject.optInt("type", NotificationPayload.DEFAULT)

                when (type) {
                    NotificationPayload.IMAGE -> {
                        payload.type = type
                        payload.imageUrl = jsonObject.optString("url", "")
                    }
                    NotificationPayload.ANIMATION -> {
                        payload.type = type
                        payload.imageUrl = jsonObject.optString("url", "")
                    }
                    NotificationPayload.EXPANDED -> {
                        payload.type = type
                        // optString opt("")를 넣으면 ""를 돌려준다.
                        val bigTitle = jsonObject.optString("big-title", "")
                        if (!TextUtils.isEmpty(bigTitle)) {
                            payload.bigTitle = bigTitle
                        } else {
                            payload.bigTitle = payload.title
                        }

                        val bigAlert = jsonObject.optString("big-alert", "")
                        if (!TextUtils.isEmpty(bigAlert)) {
                            payload.bigAlert = bigAlert
                        } else {
                            payload.bigAlert = payload.alert
                        }
                    }
                }
                // execute-data is read for every type, not just the ones handled above.
                val jsonObjectExecuteData = jsonObject.optJSONObject("execute-data")
                if (jsonObjectExecuteData != null) {
                    payload.url = jsonObjectExecuteData.optString("url", "")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Display waits until both downloads finish; an empty URL or a failed download just
        // yields a null bitmap, so this callback always fires.
        downloadImages(payload, object : DownloadImageListener {
            override fun onCompleted() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The id is taken only after downloads finish, so two overlapping messages get
                    // distinct ids in arrival order.
                    notificationId = nextNotificationId()
                }
                showNotification(payload, message)
            }
        })
    }

    protected fun getPendingIntent(message: RemoteMessage): PendingIntent {
        val bundle = Bundle()
        for ((key, value) in message.data) {
            bundle.putString(key, value)
        }
        // Request code from the current time modulo 100,000,000, e.g. 1700000123456 becomes
        // 123456. Distinct codes keep PendingIntents for separate notifications from replacing
        // each other.
        val requestCode = (Utils.getCurrentTimeMillis() % 100000000L).toInt()

        val executeIntent = getExecuteIntent(message)
        val intent = Intent(this, NotificationExecuteService::class.java)
        intent.putExtras(bundle)
        // Passed along so NotificationExecuteService knows which notification was tapped.
        intent.putExtra("notificationId", notificationId)
        if (executeIntent != null) {
            intent.putExtra("executeIntent", executeIntent)
        }
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and
        // replaces its extras.
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun showNotification(payload: NotificationPayload, message: RemoteMessage) {
        val notification = getNotification(getNotificationStyle(payload), payload, message)
        NotificationManagerCompat.from(this).notify(notificationId, notification)

        // 그룹 요약 알림을 함께 표시한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+ each child is grouped, and this summary with fixed id DEFAULT_GROUP_ID is
            // reposted every time to keep the bundle together.
            val group = getGroupNotification(NotificationPayload.DEFAULT_GROUP)
            NotificationManagerCompat.from(this).notify(NotificationPayload.DEFAULT_GROUP_ID, group)
        }
    }

    private fun getNotificationStyle(payload: NotificationPayload): NotificationCompat.Style {
        val style: NotificationCompat.Style
        when (payload.type) {
            NotificationPayload.IMAGE -> {
                val pictureStyle = NotificationCompat.BigPictureStyle()

                if (payload.imageBitmap != null)
                    pictureStyle.bigPicture(payload.imageBitmap!!)
                // Clears the large icon in expanded view so only the picture shows there.
                pictureStyle.bigLargeIcon(null)
                pictureStyle.setBigContentTitle(fromHtml(payload.title))
                pictureStyle.setSummaryText(fromHtml(payload.alert))
                style = pictureStyle
            }
            NotificationPayload.EXPANDED -> {
                val bigTextStyle = NotificationCompat.BigTextStyle()

                bigTextStyle.bigText(fromHtml(payload.bigAlert))
                bigTextStyle.setBigContentTitle(fromHtml(payload.bigTitle))
                style = bigTextStyle
            }
            // Handled the same as IMAGE: the still bitmap is shown.
            NotificationPayload.ANIMATION -> {
                // 일단은 imagepush랑 같게 동작하게 처리한다.
                val pictureMovieStyle = NotificationCompat.BigPictureStyle()

                if (payload.imageBitmap != null)
                    pictureMovieStyle.bigPicture(payload.imageBitmap!!)
                pictureMovieStyle.bigLargeIcon(null)
                pictureMovieStyle.setBigContentTitle(fromHtml(payload.title))
                pictureMovieStyle.setSummaryText(fromHtml(payload.alert))
                style = pictureMovieStyle
            }
            else -> {
                // DEFAULT still uses BigTextStyle so long alerts can expand.
                val normalStyle = NotificationCompat.BigTextStyle()
                normalStyle.bigText(fromHtml(payload.alert))
                normalStyle.setBigContentTitle(fromHtml(payload.title))
                style = normalStyle
            }
        }
        return style
    }

    private fun getNotification(style: NotificationCompat.Style, payload: NotificationPayload, message: RemoteMessage): Notification {
        // base notification build
        val builder = NotificationCompat.Builder(this, NOTIFICATION_DEFAULT_CHANNEL_ID)
            .setStyle(style)
            .setContentTitle(fromHtml(payload.title))
            .setContentText(fromHtml(payload.alert))
            .setSmallIcon(smallIconResourceId)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
            .setContentIntent(getPendingIntent(message))
            .setAutoCancel(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // GROUP_ALERT_CHILDREN makes only children sound and vibrate, never the silent
            // summary.
            builder.setGroup(NotificationPayload.DEFAULT_GROUP).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
        }

        if (payload.largeIconBitmap != null) {
            builder.setLargeIcon(payload.largeIconBitmap)
        }
        return builder.build()
    }

    private fun getGroupNotification(group: String): Notification {
        return NotificationCompat.Builder(this, NOTIFICATION_DEFAULT_CHANNEL_ID)
            .setContentTitle("")
            .setContentText("")
            .setSmallIcon(smallIconResourceId)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setGroup(group)
            .setGroupSummary(true)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setAutoCancel(true)
            .build()
    }

    /**
     * Persistent counter in the "NotificationID" preferences: returns the stored value and stores
     * value+1. At Integer.MAX_VALUE it returns 0 and stores 0, so the next call also returns 0
     * before counting resumes.
     */
    private fun nextNotificationId(): Int {
        var result = 0
        val preferences = getSharedPreferences("NotificationID", Context.MODE_PRIVATE)
        val id = preferences.getInt("notificationId", 0)
        if (id >= Integer.MAX_VALUE) {
            preferences.edit().putInt("notificationId", result).apply()
        } else {
            result = id
            preferences.edit().putInt("notificationId", result + 1).apply()
        }
        return result
    }

    private fun getExecuteIntent(message: RemoteMessage): Intent? {
        val data = message.data
        return if (isInGamePush(data)) {
            // In-game pushes prefer the subclass intent and fall back to the notice behaviour when
            // it returns null.
            getIntent(message) ?: getNoticeNotificationIntent(message)
        } else {
            getNoticeNotificationIntent(message)
        }
    }

    abstract fun getIntent(message: RemoteMessage): Intent?

    // 공지게임 푸시 실행할 인텐트
    private fun getNoticeNotificationIntent(message: RemoteMessage): Intent? {
        val url = getUrl(message)
        // Without a URL the app's launcher activity opens, reusing the top instance; otherwise the
        // URL opens in a VIEW handler.
        return if (TextUtils.isEmpty(url)) {
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            launchIntent
        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent
        }
    }

    private fun getUrl(message: RemoteMessage): String {
        var url = ""
        val data = message.data
        val contentData = data["content-data"]
        if (contentData != null) {
            try {
                val jsonObject = JSONObject(contentData)
                // A missing execute-data throws JSONException and leaves url empty.
                url = jsonObject.getJSONObject("execute-data").optString("url", "")
            } catch (ignore: JSONException) {
            }

        }
        return url
    }

    // 푸시 로그 전송
    private fun sendReceiveLog(data: Map<String, String>) {
        ActivityManager.getInstance().setApplicationContext(applicationContext)

        // A missing pushId is logged as "0", but isInGamePush still treats the message as in-game.
        val pushId = data["pushId"] ?: "0"

        val segmentInfo = data["segmentInfo"]

        var csId: Long = -1
        var hId: Long = -1
        var sId: Long = -1
        if (!TextUtils.isEmpty(segmentInfo)) {
            try {
                val jsonObject = JSONObject(segmentInfo)
                csId = jsonObject.optLong("csId", -1)
                hId = jsonObject.optLong("hId", -1)
                sId = jsonObject.optLong("sId", -1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        val pushImageFilePath = data["pushImageFilePath"]
        // Push type 3 has no image file path, type 4 has one.
        val pushType = if (TextUtils.isEmpty(pushImageFilePath)) 3 else 4

        Log.d(TAG, "receivePush: $pushId")
        val gameCode = getGameCode()
        // Without a game code the receipt log is skipped entirely.
        gameCode?.let {
            PushNotificationLog.receivePush(gameCode, pushId, pushType, csId, hId, sId)
        }

    }

    // 사용할 아이콘 설정 . 없으면 앱 아이콘을 돌려준다.
    private val smallIconResourceId: Int
        get() {
            val id = Utils.getDrawableId(this, "push_icon")
            // A drawable named "push_icon" overrides the app icon; id 0 means the drawable is
            // absent.
            return if (id == 0) Utils.getIconResourceID(this) else id
        }

    private fun decodeString(message: String): String {
        var result: String
        try {
            // Values arrive URL-encoded; on decode failure, such as a stray '%', the raw text is
            // kept.
            result = URLDecoder.decode(message, "UTF-8")
        } catch (e: Exception) {
            result = message
        }
        return result
    }

    private fun isInGamePush(data: Map<String, String>): Boolean {
        return TextUtils.isEmpty(data["pushId"])
    }

    open class LoadBitmapAsyncTask : AsyncTask<String, Void, Bitmap>() {
        override fun doInBackground(vararg params: String): Bitmap? {
            // An empty URL returns null without any network access, and so does a download that
            // fails, so the notification is shown without that picture.
            if (TextUtils.isEmpty(params[0]))
                return null

            try {
                val connection = URL(params[0]).openConnection()
                connection.doInput = true
                connection.readTimeout = 15000
                connection.connectTimeout = 15000
                connection.connect()

                return connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
        }
    }

    private interface DownloadImageListener {
        fun onCompleted()
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val id = NOTIFICATION_DEFAULT_CHANNEL_ID
            val name = NOTIFICATION_DEFAULT_CHANNEL_NAME
            val description = NOTIFICATION_DEFAULT_CHANNEL_DESCRIPTION
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(id, name, importance)
            channel.description = description

            // VISIBILITY_PRIVATE hides content on a secure lock screen.
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.lightColor = Color.GREEN
            channel.enableLights(true)
            channel.enableVibration(true)
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun fromHtml(source: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            // Deprecated single-argument form for pre-N devices.
            Html.fromHtml(source)
        }
    }

    private fun getGameCode(): String? {
        val RESOURCE_FILE_NAME = "nmconfiguration"

        val resId = resources.getIdentifier(RESOURCE_FILE_NAME, "xml", packageName)
        if (resId == 0) {
            // nmconfiguration.xml 파일이 없는 경우, 경고 로그를 남긴다
            Log.w(TAG, "nmconfiguration.xml file is not found.")
        } else {
            var tag: String?
            var resParser: XmlResourceParser? = null
            try {
                resParser = resources.getXml(resId)
                tag = ""
                var eventType = resParser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        // Remembers the last opened tag; the first text inside a <gameCode>
                        // element, matched case-insensitively, is returned.
                        XmlPullParser.START_TAG -> tag = resParser.name
                        XmlPullParser.TEXT -> if (tag.equals("gameCode", ignoreCase = true)) {
                            return resParser.text
                        }
                    }
                    eventType = resParser.next()
                }
            } catch (e: Exception) {
                Log.w(TAG, "nmconfiguration.xml file parsing fail. Send log with no gameCode.")
                e.printStackTrace()
            } finally {
                resParser?.close()
            }

        }

        return null
    }

    class NotificationPayload {
        companion object {
            const val DEFAULT = 0
            const val IMAGE = 1
            const val ANIMATION = 2
            /**
             * MOVIE has no display handling and is treated as DEFAULT.
             */
            const val MOVIE = 3
            const val EXPANDED = 10
            const val DEFAULT_GROUP = "Default"
            /**
             * Fixed summary id, kept well above ids expected from the counter so they don't
             * collide.
             */
            const val DEFAULT_GROUP_ID = 200000000

        }

        var type = 0

        // Notification 에 표시될 타이틀, alert
        var title: String = ""
        var alert: String = ""

        // large icon Url, Bitmap
        var largeIconUrl: String = ""
        var largeIconBitmap: Bitmap? = null

        // 이미지 pushinfomation
        var imageUrl: String = ""
        var imageBitmap: Bitmap? = null

        var url: String = ""

        var bigTitle: String = ""
        var bigAlert: String = ""
    }

    private fun downloadImages(payload: NotificationPayload, listener: DownloadImageListener) {

        // Downloads run one after another: the big picture first, then the large icon, each in its
        // own task.
        object : LoadBitmapAsyncTask() {
            override fun onPostExecute(bitmap: Bitmap?) {
                super.onPostExecute(bitmap)

                if (bitmap != null) payload.imageBitmap = bitmap

                object : LoadBitmapAsyncTask() {
                    override fun onPostExecute(largeBitmap: Bitmap?) {
                        super.onPostExecute(largeBitmap)

                        if (largeBitmap != null) payload.largeIconBitmap = largeBitmap
                        listener.onCompleted()
                    }
                }.execute(payload.largeIconUrl)
            }
        }.execute(payload.imageUrl)
    }

    companion object {
        // notification channel create
        const val NOTIFICATION_DEFAULT_CHANNEL_ID = "default"
        // The user-visible name of the channel.
        const val NOTIFICATION_DEFAULT_CHANNEL_NAME = "Default channel"
        // The user-visible description of the channel.
        const val NOTIFICATION_DEFAULT_CHANNEL_DESCRIPTION = "this is default channel."

        private const val TAG = "RichNotification"
    }
}
