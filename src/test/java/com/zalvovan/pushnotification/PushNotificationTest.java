/*
 * Simulates FCM pushes by starting the service that the manifest registers for the MESSAGING_EVENT
 * action, with the push data as intent extras. It then inspects the posted notifications through
 * Robolectric's shadow NotificationManager, and the push logs (logId 103) that reach the intake.
 * In these tests step 3 is the receive log and step 4 the click log. setUp signs in and records
 * the intake size, so the log helpers see only this test's logs. Taps are simulated by starting
 * NotificationExecuteService with the intent saved in a notification's PendingIntent.
 */
package com.zalvovan.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.zalvovan.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /**
     * Notification id at which the first test expects a group summary alongside the notice itself.
     */
    private static final int GROUP_ID = 200000000;
    private Application app;
    private NotificationManager manager;
    private List<JSONObject> logs;
    private int logsBefore;

    @Before
    public void setUp() {
        TestSupport.signIn();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        logs = TestSupport.server().logs;
        logsBefore = logs.size();
    }

    /** Delivers a push as the host does: starts the manifest's MESSAGING_EVENT service with the data as extras. */
    private void deliver(String... pairs) {
        // setPackage limits resolution to this app, so the assertion below proves that the
        // manifest routes the action to NMFcmListenerService.
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        assertEquals(NMFcmListenerService.class.getName(), info.serviceInfo.name);
        intent.putExtra("from", "sender-1");
        // pairs alternate key and value. An odd count would make pairs[i + 1] run past the end of
        // the array.
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        // create() followed by startCommand(0, 1) mirrors the system starting the service with
        // start id 1.
        Robolectric.buildService(NMFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** Delivers a push that shows a notification, and returns it once it is posted. */
    private Notification show(int id, String... pairs) {
        deliver(pairs);
        // Posting may happen off the test thread, so the helper polls until the id appears.
        TestSupport.await(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    /** The params of the push logs of that step that reached the intake during this test. */
    private List<JSONObject> logs(int step) {
        List<JSONObject> found = new ArrayList<>();
        // The sublist is copied because the server may append while it is read. optJSONObject
        // gives null for a log without params.
        for (JSONObject log : new ArrayList<>(logs.subList(logsBefore, logs.size()))) {
            if (log.optInt("logId") == 103 && log.optInt("step") == step) {
                found.add(log.optJSONObject("params"));
            }
        }
        return found;
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void noticePushShowsDecodedTextAndSendsReceiveLog() throws Exception {
        // Values arrive form-encoded. "Big%20Sale%21" decodes to "Big Sale!", and in
        // "Gems+50%25+off" the plus signs become spaces and %25 becomes %, giving "Gems 50% off".
        Notification n = show(0, "pushId", "2001", "title", "Big%20Sale%21", "alert", "Gems+50%25+off",
                "segmentInfo", "{\"csId\":7,\"hId\":8,\"sId\":9}");
        assertEquals("Big Sale!", text(n, Notification.EXTRA_TITLE));
        assertEquals("Gems 50% off", text(n, Notification.EXTRA_TEXT));
        assertEquals("default", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("default"));
        // Besides the notice at id 0, a group summary must be posted under GROUP_ID.
        assertNotNull(shadowOf(manager).getNotification(GROUP_ID));

        // The receive log is read only after at least one new log has reached the intake.
        TestSupport.await(() -> logs.size() > logsBefore);
        JSONObject log = logs(3).get(0);
        assertEquals("stonemmogb", log.getString("GameCode"));
        assertEquals(2001L, log.getLong("SenderId"));
        assertEquals(3, log.getInt("PushType"));
        // The segmentInfo keys csId, hId and sId come back as CrossSegmentId 7, HistoryId 8 and
        // SegmentId 9.
        assertEquals(7, log.getLong("CrossSegmentId"));
        assertEquals(8, log.getLong("HistoryId"));
        assertEquals(9, log.getLong("SegmentId"));
    }

    @Test
    public void contentDataSetsExpandedTextAndPicture() {
        // Content type 10 with big-title and big-alert must fill the expanded title and text.
        Notification expanded = show(0, "pushId", "1", "title", "T", "alert", "A",
                "content-data", "{\"type\":10,\"big-title\":\"Weekly\",\"big-alert\":\"All week long\"}");
        assertEquals("Weekly", text(expanded, Notification.EXTRA_TITLE_BIG));
        assertEquals("All week long", text(expanded, Notification.EXTRA_BIG_TEXT));

        String image = TestSupport.server().getBaseUrl() + "/push/image.png";
        // Content type 1 downloads the url into the expanded picture, and large-icon sets the
        // large icon. Successive pushes get ids 0, 1 and 2, which is why show waits for those ids.
        Notification picture = show(1, "pushId", "2", "title", "T", "alert", "A", "large-icon", image,
                "content-data", "{\"type\":1,\"url\":\"" + image + "\"}");
        Bitmap bitmap = picture.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The image served by the test server is 16 pixels wide.
        assertEquals(16, bitmap.getWidth());
        assertNotNull(picture.getLargeIcon());

        // A picture that can't be downloaded leaves it out, and the notice is still shown.
        Notification missing = show(2, "pushId", "3", "title", "T", "alert", "A",
                "content-data", "{\"type\":1,\"url\":\"" + TestSupport.server().getBaseUrl() + "/missing.png\"}");
        assertNull(missing.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void noAlertPostsNothingAndNoPushIdIsInGame() throws Exception {
        // A push with no alert still sends its receive log, which is awaited, but must post
        // nothing.
        deliver("pushId", "5", "title", "T");
        TestSupport.await(() -> logs.size() > logsBefore);
        // Runs any queued main-thread work so that a pending post would show up before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());

        // Without a pushId the push still shows. The title falls back to "stonemmogb", and the
        // content intent carries the app's launch intent under executeIntent.
        Notification n = show(0, "alert", "In%20game");
        assertEquals("stonemmogb", text(n, Notification.EXTRA_TITLE));
        Intent execute = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra("executeIntent");
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), execute.getComponent());
        TestSupport.await(() -> logs.size() > logsBefore + 1);
        // The second receive log of this test belongs to the push without a pushId, which is
        // logged with SenderId 0.
        assertEquals(0L, logs(3).get(1).getLong("SenderId"));
    }

    @Test
    public void notificationIdsCountUpAndWrapAtMax() {
        show(0, "pushId", "1", "alert", "first");
        show(1, "pushId", "2", "alert", "second");
        // The next id is stored in the NotificationID preferences. Setting it to Integer.MAX_VALUE
        // must make the following push wrap back to id 0.
        app.getSharedPreferences("NotificationID", Context.MODE_PRIVATE).edit().putInt("notificationId", Integer.MAX_VALUE).commit();
        deliver("pushId", "3", "alert", "third");
        // The third push replaces the notice at id 0, so its text becomes "third".
        TestSupport.await(() -> "third".equals(text(shadowOf(manager).getNotification(0), Notification.EXTRA_TEXT)));
        // Three posted: ids 0 and 1 plus one more. The wrapped push added no fourth notification.
        assertEquals(3, shadowOf(manager).size());
    }

    /** Taps the notification: starts NotificationExecuteService with its PendingIntent's intent. */
    private ServiceController<NotificationExecuteService> tap(Intent intent) {
        return Robolectric.buildService(NotificationExecuteService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void tapOpensAppOrUrlCancelsAndKeepsClickLog() throws Exception {
        String url = TestSupport.server().getBaseUrl() + "/event";
        Notification notice = show(0, "pushId", "3001", "alert", "notice");
        // execute-data with a url makes the tap open that address instead of the app.
        Notification linked = show(1, "pushId", "3002", "alert", "linked",
                "content-data", "{\"execute-data\":{\"url\":\"" + url + "\"}}");

        // Tapping the linked notice must start ACTION_VIEW on its url and cancel only that notice
        // (id 1), leaving id 0 posted.
        tap(shadowOf(linked.contentIntent).getSavedIntent());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertNull(shadowOf(manager).getNotification(1));
        assertNotNull(shadowOf(manager).getNotification(0));

        // Tapping the plain notice launches the game's MainActivity, cancels id 0, and the service
        // stops itself.
        NotificationExecuteService service = tap(shadowOf(notice.contentIntent).getSavedIntent()).get();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zalvovan.stonemmogb.MainActivity", launch.getComponent().getClassName());
        assertNull(shadowOf(manager).getNotification(0));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The click logs are kept, and go out with the next log sent.
        TestSupport.await(() -> logs(3).size() == 2);
        assertEquals(0, logs(4).size());
        // A new push sends a log, and the two kept click logs must go out with it, one for each
        // tapped sender.
        deliver("pushId", "3003");
        TestSupport.await(() -> logs(4).size() == 2);
        Set<Long> senders = new HashSet<>();
        for (JSONObject log : logs(4)) {
            senders.add(log.getLong("SenderId"));
        }
        assertEquals(new HashSet<>(Arrays.asList(3001L, 3002L)), senders);
        assertEquals("stonemmogb", logs(4).get(0).getString("GameCode"));

        // A start with no extras only stops the service.
        service = tap(new Intent()).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
