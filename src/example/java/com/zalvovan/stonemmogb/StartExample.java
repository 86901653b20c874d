package com.zalvovan.stonemmogb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.Configuration;
import com.zalvovan.EmailAuth;
import com.zalvovan.ForumGuild;
import com.zalvovan.ForumGuildParameter;
import com.zalvovan.ForumUIView;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.emailauth.Request;
import com.zalvovan.pushnotification.NMFcmListenerService;
import com.zalvovan.server.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric, with the stand-in server on this machine, and plays the game
 * scripts' part once, printing what each call returned. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    public static void main(String[] args) {
        // JUnitCore runs the @Test under the RobolectricTestRunner that @RunWith names, and it
        // collects failures instead of throwing them.
        org.junit.runner.Result run = JUnitCore.runClasses(StartExample.class);
        for (Failure failure : run.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        // Exit status 0 when every test passed and 1 otherwise, so a shell command can check the
        // run.
        System.exit(run.wasSuccessful() ? 0 : 1);
    }

    private static void print(String what, Object result) {
        System.out.println(what + " -> " + result);
    }

    /** Runs the main looper, and so the SDK's callbacks, until the condition holds (10 s at most). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so a condition that already holds returns at once. There
        // are at most 2000 passes with about 5 ms of sleep each, and 2000 × 5 ms gives the 10 s
        // limit, not counting idle time. On timeout it returns without error, and the condition
        // may still be false.
        for (int i = 0; !condition.getAsBoolean() && i < 2000; i++) {
            // Robolectric's main looper runs posted tasks only when idled, so without this,
            // callbacks posted to the main thread would never run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Returns null when nothing was set within until's limit, so the printed line shows "null"
     * instead of failing the test.
     */
    private static <T> T await(AtomicReference<T> value) throws InterruptedException {
        until(() -> value.get() != null);
        return value.get();
    }

    /** A forum listener that prints what it hears. */
    private static UIView.UIViewListener printing(final String what, final AtomicReference<String> heard) {
        // Only the latest event is kept, and await returns as soon as the first one arrives.
        return new UIView.UIViewListener() {
            @Override public void onOpened() { heard.set("onOpened"); }
            @Override public void onClosed() { heard.set("onClosed"); }
            @Override public void onFailed() { heard.set("onFailed"); }
            @Override public void onRewarded() { heard.set("onRewarded"); }
        };
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        print("stand-in server", server.getBaseUrl());

        // 1. Android launches the launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Robolectric's setup() drives the activity through create, start and resume before the
        // SDK is started on it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        print("launched", launch.getComponent().getClassName());

        // 2. The game's scripts start the SDK and sign in.
        Configuration.setGMC2Url(server.getGmc2Url());
        // Prints true, or false when the activity is null. It must run before signIn, which needs
        // the application context that this stores.
        print("Session.createSession", Session.createSession(activity));
        AtomicReference<Result> signIn = new AtomicReference<>();
        Session.signIn(signIn::set);
        // getPlayerID is read only after the sign-in answer has arrived, and after a success
        // signIn has set it by then.
        print("Session.signIn", await(signIn) + ", player " + Session.getInstance().getPlayerID());

        // 3. One call to each part. The official forum:
        AtomicReference<String> forum = new AtomicReference<>();
        ForumUIView.showForumWebView(printing("forum", forum));
        print("ForumUIView.showForumWebView", await(forum) + ", dialog " + ShadowDialog.getLatestDialog());

        // A guild, created and checked.
        ForumGuildParameter guild = new ForumGuildParameter();
        guild.setGuildId("guild-1");
        guild.setCharacterId("char-1");
        guild.setGuildName("stonemmogb");
        AtomicReference<Result> created = new AtomicReference<>();
        ForumGuild.createGuild(guild, created::set);
        print("ForumGuild.createGuild", await(created));
        AtomicReference<String> exists = new AtomicReference<>();
        // Both callback values are folded into one string so that a single AtomicReference can be
        // awaited.
        ForumGuild.checkGuildExistence("guild-1", (result, isGuild) -> exists.set(result + ", isGuild " + isGuild));
        print("ForumGuild.checkGuildExistence", await(exists));

        // The e-mail sign-in view.
        Request authenticate = new Request();
        authenticate.action = EmailAuth.AUTHENTICATE;
        // This callback prints directly and is not awaited, so its line appears only if the SDK
        // calls it during the later looper idles.
        authenticate.callback = response -> print("EmailAuth callback", response.resultCode + " " + response.resultMessage);
        print("EmailAuth.execute(AUTHENTICATE)", EmailAuth.execute(authenticate));
        // One idle pass lets UI work posted by execute run before the latest dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        print("dialog shown", ShadowDialog.getLatestDialog());

        // A push, delivered as Google Play services does.
        Context app = RuntimeEnvironment.getApplication();
        // Mimics a Firebase messaging delivery: the action is MESSAGING_EVENT and the extras are
        // the message data. The alert text is percent-encoded, with %20 for each space.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "sender-1").putExtra("pushId", "1001")
                .putExtra("title", "stonemmogb").putExtra("alert", "The%20raid%20starts%20now");
        // Creates the service with the push intent, then delivers it through onStartCommand with
        // flags 0 and start ID 1.
        Robolectric.buildService(NMFcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until at least one notification has been posted, or until the 10 s limit.
        until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            print("notification", notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        // The game app's own calls.
        print("MainActivity.GetDeviceInfo", activity.GetDeviceInfo());
        print("MainActivity.GetNetworkState", activity.GetNetworkState());
        // Each recorded entry is read as object, method and argument at indexes 0, 1 and 2.
        for (String[] message : UnityPlayer.messages) {
            print("UnitySendMessage", message[0] + "." + message[1] + "(" + message[2] + ")");
        }
        // Reached only when no earlier step threw.
        server.stop();
    }
}
