/*
 * Launches MainActivity with Robolectric and calls its methods the way the game's scripts do.
 * Results are read from Android shadows and from recording classes: UnityPlayer.messages holds
 * each message as object, method and argument; NmssSa's told list holds each call to the security
 * module; the voice, Play Games and Facebook classes hold their own state. Before each test
 * newProcess clears the static state these share, and after each test signOut clears the Google
 * and Facebook sign-ins. The helpers call methods by name, filter Unity messages, and build
 * recording proxies for plugin interfaces.
 */
package com.zalvovan.stonemmogb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import nmss.app.NmssSa;

/** MainActivity launched as Android launches it, and called as the game's scripts call it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void newProcess() throws Exception {
        // Each test is a new process: MainActivity's cached context is empty, nothing was sent yet.
        Field context = MainActivity.class.getDeclaredField("context");
        // The field is private and static, which is why set takes null as its target.
        context.setAccessible(true);
        context.set(null, null);
        // These recording lists are static and would otherwise carry entries from one test into
        // the next.
        UnityPlayer.messages.clear();
        NmssSa.getInstObj().told.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void signOut() {
        // Both sign-ins are global, so clearing them keeps a signed-in state from leaking into
        // later tests.
        GoogleSignIn.signIn(null);
        AccessToken.setCurrentAccessToken(null);
    }

    private void launch() {
        // setup() runs the activity through create, start, post-create, resume and visible, as a
        // real launch does.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls a method of MainActivity by name, as Unity's scripts do. */
    private Object call(String name, Object... args) throws Exception {
        // The method is picked by name and argument count only, and the first declared match wins,
        // so overloads with the same count cannot be told apart. A failure inside the method
        // surfaces as InvocationTargetException.
        for (Method m : MainActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(activity, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The messages sent to Unity's "Game" object with this method, in order. */
    private static List<String> sent(String method) {
        List<String> found = new ArrayList<>();
        // Messages may be added from other threads, so the list is read under its own lock.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[0].equals("Game") && m[1].equals(method)) {
                    found.add(m[2]);
                }
            }
        }
        return found;
    }

    private static void idle() {
        // Runs the main looper's queued tasks, such as broadcast deliveries and posted callbacks,
        // before the test checks their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An implementation of an interface that reports each call, and answers with default values. */
    private static <T> T probe(Class<T> type, BiConsumer<String, Object[]> onCall) {
        // A dynamic proxy of the interface. equals, hashCode and toString are answered locally
        // without reaching onCall, so the proxy can be compared and stored.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0]
                        : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            onCall.accept(m.getName(), args);
            Class<?> r = m.getReturnType();
            // Only boolean, int and long returns get defaults (false, 0, 0L). Any other primitive
            // return type would get null and fail when unboxed.
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        }));
    }

    private static String lastTold() {
        List<String> told = NmssSa.getInstObj().told;
        // Returns an empty string when the module has been told nothing.
        return told.isEmpty() ? "" : told.get(told.size() - 1);
    }

    @Test
    public void launchOrderLockFlagsAndLifecycle() {
        List<String> seen = new ArrayList<>();
        // At creation this records what the security module has been told so far, and whether the
        // voice engine already holds the activity. On pause and resume it records the module's
        // latest call.
        app.registerActivityLifecycleCallbacks(probe(Application.ActivityLifecycleCallbacks.class, (name, args) -> {
            if (name.equals("onActivityCreated")) {
                seen.add("created: security " + NmssSa.getInstObj().told + ", voice "
                        + (GCloudVoiceEngine.getInstance().activity == args[0]));
            } else if (name.equals("onActivityPaused") || name.equals("onActivityResumed")) {
                seen.add(name + " after security " + lastTold());
            }
        }));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        int lockFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // The lock-screen flags are set before setup so the test can check that MainActivity
        // clears them while starting.
        controller.get().getWindow().addFlags(lockFlags);
        controller.get().setShowWhenLocked(true);
        activity = controller.setup().get();

        // The security module starts before Unity (the activity's creation), and voice after it.
        assertEquals("created: security [init], voice false", seen.get(0));
        assertSame(activity, GCloudVoiceEngine.getInstance().activity);
        assertSame(activity, UnityPlayer.currentActivity);
        // Both flags must be gone, and show-when-locked off, after launch.
        assertEquals(0, activity.getWindow().getAttributes().flags & lockFlags);
        assertFalse(shadowOf(activity).getShowWhenLocked());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        seen.clear();
        controller.pause().resume();
        // The activity's pause and resume callbacks must run after the security module was told
        // onPause and onResume.
        assertEquals(Arrays.asList("onActivityPaused after security onPause", "onActivityResumed after security onResume"), seen);

        activity.SetShowWhenLocked(true);
        assertTrue(shadowOf(activity).getShowWhenLocked());
        activity.SetShowWhenLocked(false);
        assertFalse(shadowOf(activity).getShowWhenLocked());
    }

    @Test
    public void lifecycleAndDeepLinksReachThePlugins() {
        List<String> heard = new ArrayList<>();
        // Probes registered under the name "probe" record each plugin call. The deep-link probe
        // also records the uri it was given.
        ActivityManager.getInstance().registerUIView("probe", probe(IUIView.class, (name, args) -> heard.add(name)));
        ActivityManager.getInstance().registerDeepLink("probe", probe(IDeepLink.class, (name, args) -> heard.add(name + " " + args[0])));
        // The launch intent uses the app's nmstonemmogb scheme, so it must reach onDeepLink before
        // the first onResume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("nmstonemmogb://probe/show?type=1")));
        activity = controller.setup().get();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmstonemmogb://probe/close")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://probe/close"))); // not the app's scheme
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.pause().stop().destroy();
        // The https link is missing from the list: only the app's own scheme is passed on to the
        // deep-link plugins.
        assertEquals(Arrays.asList("onDeepLink nmstonemmogb://probe/show?type=1", "onResume", "onDeepLink nmstonemmogb://probe/close",
                "onActivityResult", "onConfigurationChanged", "onPause", "onStop", "onDestroy"), heard);
    }

    @Test
    public void safeInsetsComeFromTheCutout() throws Exception {
        launch();
        // The Unity view is private in UnityPlayerActivity and is the view that receives the
        // window insets.
        Field player = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
        player.setAccessible(true);
        View unityView = (View) player.get(activity);
        // Insets.of takes left, top, right, bottom, so (1, 2, 3, 4) must give top 2, bottom 4,
        // left 1 and right 3.
        unityView.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null)).build());
        assertEquals("2", activity.GetSafeInsetTop());
        assertEquals("4", activity.GetSafeInsetBottom());
        assertEquals("1", activity.GetSafeInsetLeft());
        assertEquals("3", activity.GetSafeInsetRight());
        // Insets without a cutout keep the last values.
        unityView.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals("2", activity.GetSafeInsetTop());
    }

    @Test
    public void permissions() throws Exception {
        launch();
        // Answers are strings, "FAILED" or "SUCCESS", and "false" or "true" for the audio check.
        assertEquals("FAILED", call("CheckPermission", "RECORD_AUDIO"));
        assertEquals("false", activity.CheckAudioRecordPermission());

        call("RequestPermission", "RECORD_AUDIO");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Permission requests use request code 101.
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denied result sends the permission's full name to OnPermissionsResultFailed, and a
        // granted result sends nothing, so the count stays at 1.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), sent("OnPermissionsResultFailed"));
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, sent("OnPermissionsResultFailed").size());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("SUCCESS", call("CheckPermission", "RECORD_AUDIO"));
        assertEquals("true", activity.CheckAudioRecordPermission());
        // READ_EXTERNAL_STORAGE is checked as the write permission.
        assertEquals("FAILED", call("CheckPermission", "READ_EXTERNAL_STORAGE"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("SUCCESS", call("CheckPermission", "READ_EXTERNAL_STORAGE"));
    }

    private ShadowConnectivityManager network(NetworkInfo wifi, NetworkInfo mobile, NetworkInfo active) {
        // Sets the wifi and mobile entries and the active network, which GetNetworkState and
        // GetDeviceInfo read.
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        connectivity.setActiveNetworkInfo(active);
        return connectivity;
    }

    private static NetworkInfo networkInfo(int type, int subtype, boolean connected) {
        // Each info is marked available, and its state follows connected.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void deviceInfoAndNetworkState() throws Exception {
        ShadowBuild.setModel("Pixel 3 XL");
        launch();
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, 0, true);
        network(wifi, networkInfo(ConnectivityManager.TYPE_MOBILE, 0, false), wifi);
        JSONObject info = new JSONObject(activity.GetDeviceInfo());
        assertEquals("1.0", info.getString("appVersion"));
        // Spaces are removed from the model, so "Pixel 3 XL" becomes "Pixel3XL".
        assertEquals("Pixel3XL", info.getString("model"));
        assertEquals(4, info.getInt("provider"));
        assertEquals(1, info.getInt("network"));
        assertEquals("1", activity.GetNetworkState());

        NetworkInfo lte = networkInfo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        ShadowConnectivityManager connectivity = network(networkInfo(ConnectivityManager.TYPE_WIFI, 0, false), lte, lte);
        // Connected mobile maps by subtype: LTE gives "4" and NR gives "5". Wifi gives "1", and no
        // active network gives "0".
        assertEquals("4", activity.GetNetworkState());
        NetworkInfo nr = networkInfo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true);
        network(networkInfo(ConnectivityManager.TYPE_WIFI, 0, false), nr, nr);
        assertEquals("5", activity.GetNetworkState());
        connectivity.setActiveNetworkInfo(null);
        assertEquals("0", activity.GetNetworkState());

        String id = activity.GetDeviceId();
        assertFalse(id.isEmpty());
        // The id must stay the same across calls and across a new launch of the activity.
        assertEquals(id, activity.GetDeviceId());
        launch();
        assertEquals(id, activity.GetDeviceId());

        // This machine's own figures: the highest cpuinfo_max_freq of its cores, and MemTotal in MB.
        int maxFreq = 0;
        // Expected values come from the machine running the test, so MainActivity must read the
        // same host files. The loop takes the highest max frequency over the cpuN cores it can
        // read.
        for (File core : new File("/sys/devices/system/cpu").listFiles()) {
            File freq = new File(core, "cpufreq/cpuinfo_max_freq");
            if (core.getName().matches("cpu[0-9]+") && freq.canRead()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(freq))) {
                    maxFreq = Math.max(maxFreq, Integer.parseInt(reader.readLine().trim()));
                }
            }
        }
        assertEquals(String.valueOf(maxFreq), activity.getMaxCpuFreq());
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first line of /proc/meminfo is taken to be MemTotal in kB; dividing by 1024
            // gives MB.
            assertEquals(String.valueOf(Integer.parseInt(reader.readLine().split("\\s+")[1]) / 1024), activity.getTotalMemory());
        }
    }

    @Test
    public void batteryAndNetworkWatch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.registerPush();
        // The second registration must not add receivers, which the single callback below
        // confirms.
        activity.registerPush(); // registered once only
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        // Battery level is level * 100 / scale: 45 * 100 / 50 = 90.
        assertEquals("90", activity.GetBattery());
        assertEquals("2", activity.GetBatteryStatus());
        // A charging status is both returned and sent to the game, once.
        assertEquals(Arrays.asList("2"), sent("GetBatteryStatusCallBack"));

        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, 0, true);
        network(wifi, networkInfo(ConnectivityManager.TYPE_MOBILE, 0, false), wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(Arrays.asList("1"), sent("getWIFICAllback"));

        // After unRegisterPush neither battery nor connectivity broadcasts reach the game. After
        // registering again, connectivity messages resume.
        activity.unRegisterPush();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", BatteryManager.BATTERY_STATUS_FULL));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, sent("GetBatteryStatusCallBack").size());
        assertEquals(1, sent("getWIFICAllback").size());
        activity.registerPush();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(2, sent("getWIFICAllback").size());

        // The receivers go with the activity.
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(2, sent("getWIFICAllback").size());
    }

    @Test
    public void brightnessClipboardAndMediaRefresh() throws Exception {
        launch();
        activity.SetBrightness(75);
        // Brightness is given in percent: 75 becomes 0.75. A negative value restores the system
        // brightness.
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        activity.SetBrightness(-1);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);

        activity.CopyTextToClipboard("copied text");
        assertEquals("copied text", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/StoneAge");
        File nested = new File(album, "2024");
        assertTrue(nested.mkdirs());
        for (File f : new File[] {new File(album, "a.png"), new File(nested, "b.jpg"), new File(album, "c.mp4"),
                new File(album, "d.txt"), new File(album, "e.PNG")}) {
            assertTrue(f.createNewFile());
        }
        activity.RefreshMediaFile();
        Set<String> scanned = new HashSet<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
                scanned.add(i.getData().getPath());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(new File(album, "a.png").getAbsolutePath(),
                new File(nested, "b.jpg").getAbsolutePath(), new File(album, "c.mp4").getAbsolutePath())), scanned);
    }

    @Test
    public void photoIsHandedBackToTheGame() {
        launch();
        // processPhoto starts PhotoActivity with the type in its extras. PhotoActivity opens a
        // picker for a result.
        activity.processPhoto("profile");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("profile", started.getStringExtra("type"));

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, started).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A picked image's content uri is sent to GetPhotoCallBack, and PhotoActivity finishes.
        assertEquals(Arrays.asList("content://media/external/images/media/7"), sent("GetPhotoCallBack"));
        assertTrue(photo.isFinishing());

        PhotoActivity cancelled = Robolectric.buildActivity(PhotoActivity.class, started).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick sends nothing but still finishes the activity.
        assertEquals(1, sent("GetPhotoCallBack").size());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void securityModuleHearsTouchesAndChecks() throws Exception {
        launch();
        // Launch itself tells the module things, so the list is cleared first.
        NmssSa.getInstObj().told.clear();
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30f, 40f, 0));
        activity.detectAppFalsification();
        assertNull(call("getCertValue", "token", "cert"));
        // Only ACTION_DOWN is reported, as "GetPoint x,y"; the move is not. getCertValue runs the
        // token before asking for the cert value, and returns null here.
        assertEquals(Arrays.asList("GetPoint 10.0,20.0", "detectApkIntgError true,true", "run token", "getCertValue cert"),
                NmssSa.getInstObj().told);
    }

    @Test
    public void playGames() {
        launch();
        // An empty string means no signed-in Google account.
        assertEquals("", activity.GoogleAuthenticate());
        GoogleSignIn.signIn(new GoogleSignInAccount("player@example.com"));
        assertNotEquals("", activity.GoogleAuthenticate());
        activity.submitScore("board", 42L);
        activity.unlockAchievement("first-win");
        // Scores and achievements are recorded per account as "account/id".
        assertEquals(Long.valueOf(42L), LeaderboardsClient.scores.get("player@example.com/board"));
        assertTrue(AchievementsClient.unlocked.contains("player@example.com/first-win"));

        activity.showLeaderboards("board");
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // Leaderboards open with request code 100 and carry the board id.
        assertEquals(100, shown.requestCode);
        assertEquals("board", shown.intent.getStringExtra("leaderboardId"));
        shadowOf(activity).receiveResult(shown.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        // RESULT_RECONNECT_REQUIRED sends "10001" to the game. A cancelled result sends nothing.
        assertEquals(Arrays.asList("10001"), sent("GoogleLeaderBoardCallBack"));

        activity.showLeaderboards("board");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, sent("GoogleLeaderBoardCallBack").size());
    }

    @Test
    public void facebookGraph() throws Exception {
        launch();
        activity.FacebookQueryMyInfo();
        activity.FB_GetGameRequest();
        idle();
        // Without an access token the graph calls fail and nothing is sent to the game.
        assertTrue(UnityPlayer.messages.isEmpty()); // no token: error answers, nothing sent

        AccessToken.setCurrentAccessToken(new AccessToken("token"));
        // Fills the graph with my profile, two friends and two game requests.
        GraphRequest.fillGraph(new JSONObject().put("id", "10").put("name", "Kim"),
                new JSONArray().put(new JSONObject().put("id", "11")).put(new JSONObject().put("id", "12")),
                new JSONArray().put(new JSONObject().put("id", "r1")).put(new JSONObject().put("id", "r2")));
        activity.FacebookQueryMyInfo();
        activity.FacebookQueryFriends("&after=1");
        activity.FB_GetGameRequest();
        idle();
        assertEquals("Kim", new JSONObject(sent("FB_MyInfoCallBack").get(0)).getString("name"));
        JSONArray friends = new JSONObject(sent("FB_FriendsCallBack").get(0)).getJSONArray("data");
        // With "&after=1" only the second friend, "12", comes back.
        assertEquals(1, friends.length());
        assertEquals("12", friends.getJSONObject(0).getString("id"));
        assertEquals(2, new JSONObject(sent("FB_InvateInfoCallBack").get(0)).getJSONArray("data").length());

        activity.FB_DelGameRequest("r1");
        idle();
        activity.FB_GetGameRequest();
        idle();
        // After deleting r1, a new query lists only r2.
        JSONArray left = new JSONObject(sent("FB_InvateInfoCallBack").get(1)).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("r2", left.getJSONObject(0).getString("id"));
    }

    @Test
    public void facebookDialogsAndInstall() throws Exception {
        launch();
        activity.FB_GameRequestShow("t", "m", null, "a,b");
        // A game request dialog reports "0" to FB_InvitedSuccess.
        assertEquals(Arrays.asList("0"), sent("FB_InvitedSuccess"));

        call("FB_ShareLink", "https://example.com/stonemmogb");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The cast makes the byte array a single argument to call.
        call("FB_SharePhoto", (Object) png.toByteArray());
        // Each share, link and photo, sends an empty string to OnFBShareCallBack.
        assertEquals(Arrays.asList("", ""), sent("OnFBShareCallBack"));

        // "0" means the Facebook app is not installed. The install call then opens its Play Store
        // page.
        assertEquals("0", activity.FB_Install());
        activity.FB_GoTo_Install();
        assertEquals("https://play.google.com/store/apps/details?id=com.facebook.katana",
                shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        // Once the com.facebook.katana package is installed, the check answers "1".
        assertEquals("1", activity.FB_Install());
    }
}
