/*
 * Public entry points of the SDK session. createSession must run first with the game's activity.
 * It stores the activity in ActivityManager and registers e-mail auth as a channel and deep link
 * when its configuration check passes. It also registers the forum web view as a UI view and deep
 * link, then calls onCreatedSession on each plug-in. signIn hands off to SessionImpl and logs the
 * Result before passing it on. connectToChannel and disconnectFromChannel look the channel up by
 * name in ChannelManager and answer code 196610 for an unknown name.
 */
package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.emailauth.EmailAuthImpl;
import com.zalvovan.forum.view.ForumWebView;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's session: its start, the player's sign-in, and the sign-in channels.
 */
public class Session {
    private static final String TAG = Session.class.getName();

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<String> playerIDList);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance, and class initialization makes
     * that thread-safe.
     */
    private static class SessionHolder {
        static final Session instance = new Session();
    }

    public static Session getInstance() {
        return SessionHolder.instance;
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    /**
     * Starts the SDK on the game's activity: registers the plug-ins and gives each one
     * onCreatedSession.
     */
    public static boolean createSession(Activity activity) {
        Log.APICalled("boolean Session.createSession()", "");
        // A null activity returns false before any registration, so the managers are left
        // untouched.
        if (activity == null) {
            Log.e(TAG, "createSession: activity is null");
            return false;
        }
        ActivityManager.getInstance().setActivity(activity);
        // When the check fails, e-mail auth is never registered, and connectToChannel for it then
        // answers the unknown-channel result.
        if (EmailAuthImpl.getInstance().checkConfiguration()) {
            ChannelManager.getInstance().registerChannel(EmailAuthImpl.getInstance());
            ActivityManager.getInstance().registerDeepLink("emailauth", EmailAuthImpl.getInstance());
        }
        // Registration comes before the plug-in loop so that onCreatedSession reaches them. The
        // maps replace entries by key, so a second createSession re-registers without duplicates
        // but calls onCreatedSession again.
        ActivityManager.getInstance().registerUIView("forum", ForumWebView.getInstance());
        ActivityManager.getInstance().registerDeepLink("forum", ForumWebView.getInstance());
        for (IPlugin plugin : ActivityManager.getInstance().getPlugins()) {
            plugin.onCreatedSession();
        }
        Log.APICallback("boolean Session.createSession()", "true");
        return true;
    }

    /** Reads the settings table and signs the player in for the game token. */
    public static void signIn(final SignInListener listener) {
        Log.APICalled("void Session.signIn()", "");
        // The wrapper logs every Result, including when the game passed a null listener.
        SessionImpl.getInstance().signIn(new SignInListener() {
            @Override
            public void onSignIn(Result result) {
                Log.APICallback("void Session.signIn()", result.toString());
                if (listener != null) {
                    listener.onSignIn(result);
                }
            }
        });
    }

    public static void connectToChannel(String channelName, ConnectToChannelListener listener) {
        Log.APICalled("void Session.connectToChannel()", channelName);
        IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        // An unknown name answers with code 196610 and an empty player list before returning,
        // without any request.
        if (channel == null) {
            if (listener != null) {
                listener.onConnect(new Result(196610, "unknown channel: " + channelName), new ArrayList<String>());
            }
            return;
        }
        // The game's listener goes straight to the channel, so that answer is not logged here.
        channel.signIn(listener);
    }

    public static void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener) {
        Log.APICalled("void Session.disconnectFromChannel()", channelName);
        IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            if (listener != null) {
                listener.onDisconnect(new Result(196610, "unknown channel: " + channelName));
            }
            return;
        }
        channel.signOut(listener);
    }
}
