package com.zalvovan.stonemmogb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.server.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the app under Robolectric, with the stand-in server on this machine, and plays the game
 * scripts' part once, printing what each call returned. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    public static void main(String[] args) {
        org.junit.runner.Result run = JUnitCore.runClasses(StartExample.class);
        for (Failure failure : run.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(run.wasSuccessful() ? 0 : 1);
    }

    private static void print(String what, Object result) {
        System.out.println(what + " -> " + result);
    }

    /** Runs the main looper, and so the SDK's callbacks, until the value is there. */
    private static <T> T await(AtomicReference<T> value) throws InterruptedException {
        for (int i = 0; value.get() == null && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return value.get();
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        print("stand-in server", server.getBaseUrl());

        // 1. Android launches the launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        print("launched", launch.getComponent().getClassName());

        // 2. The game's scripts start the SDK and sign in.
        Configuration.setGMC2Url(server.getGmc2Url());
        print("Session.createSession", Session.createSession(activity));
        AtomicReference<Result> signIn = new AtomicReference<>();
        Session.signIn(signIn::set);
        print("Session.signIn", await(signIn) + ", player " + Session.getInstance().getPlayerID());

        // 3. One call to each part.
        print("MainActivity.GetDeviceInfo", activity.GetDeviceInfo());
        print("MainActivity.GetNetworkState", activity.GetNetworkState());
        for (String[] message : UnityPlayer.messages) {
            print("UnitySendMessage", message[0] + "." + message[1] + "(" + message[2] + ")");
        }
        server.stop();
    }
}
