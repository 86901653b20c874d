/*
 * Singleton for the signed-in session state. signIn chains two requests: a GET to the GMC2 URL
 * with the game code, whose "constants" object fills the urls table that getUrl reads; then a POST
 * to authUrl + "/signIn" with the game code, device key and stored player ID, whose reply gives
 * playerId, gameToken and region. On success it stores the player ID and device key, and each
 * plug-in gets onSignedSession. Channels with a stored token are then signed in again, and only
 * after that does the listener get code 0. A failure at any step answers once with the failing
 * Result and ends the chain.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IPlugin;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The signed-in session: the settings table from GMC2, the player ID, game token and region
 * from platform sign-in, and the device key. The player ID and device key are kept in
 * SharedPreferences.
 */
public class SessionImpl {
    private static final String TAG = SessionImpl.class.getName();
    private static final String PREFERENCES_NAME = "zalvovan_session";
    private static final String KEY_PLAYER_ID = "playerId";
    private static final String KEY_DEVICE_KEY = "deviceKey";

    /**
     * Every key of the constants object is added or overwritten here, and nothing is removed
     * between sign-ins.
     */
    private final Map<String, String> urls = new HashMap<>();
    /**
     * Null until the first successful sign-in reply.
     */
    private String playerID;
    private String gameToken;
    private String region;

    private static class SessionImplHolder {
        static final SessionImpl instance = new SessionImpl();
    }

    public static SessionImpl getInstance() {
        return SessionImplHolder.instance;
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getRegion() {
        return region;
    }

    /** A value of the settings table, or null before sign-in read it. */
    public String getUrl(String key) {
        return urls.get(key);
    }

    /** This device's key, made once and kept. */
    public String getDeviceKey() {
        SharedPreferences preferences = getPreferences();
        // With no context yet, it returns null and no key is made.
        if (preferences == null) {
            return null;
        }
        String deviceKey = preferences.getString(KEY_DEVICE_KEY, null);
        // The first call makes a random UUID and stores it, and later calls return the same value
        // for as long as the app data is kept.
        if (TextUtils.isEmpty(deviceKey)) {
            deviceKey = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_KEY, deviceKey).apply();
        }
        return deviceKey;
    }

    /** The cookies that the SDK's web pages read to know the player. */
    public Map<String, String> getCommonCookies() {
        Map<String, String> cookies = new HashMap<>();
        // Values are null before sign-in, which HashMap accepts.
        cookies.put("NMGameCode", Configuration.getGameCode());
        cookies.put("NMPlayerID", playerID);
        cookies.put("NMGameToken", gameToken);
        // The default Locale's toString, for example "en_US".
        cookies.put("NMLanguage", Locale.getDefault().toString());
        return cookies;
    }

    /**
     * Reads the settings table, signs the player in, gives the plug-ins onSignedSession, then
     * signs in again every channel that has a stored token.
     */
    public void signIn(final Session.SignInListener listener) {
        String gmc2Url = Configuration.getGMC2Url();
        // Checked before any request: an empty GMC2 URL, or no context because createSession has
        // not run, answers 196610 at once.
        if (TextUtils.isEmpty(gmc2Url) || getPreferences() == null) {
            answer(listener, new Result(196610, "GMC2 url or session is not set"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", Configuration.getGameCode());
        new HttpAsyncTask(gmc2Url, "GET").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (!result.isSuccess()) {
                    answer(listener, result);
                    return;
                }
                try {
                    // A reply without a "constants" object, or one that is not JSON, answers
                    // 196613 and stops before signInPlayer.
                    JSONObject constants = new JSONObject(body).getJSONObject("constants");
                    for (Iterator<String> keys = constants.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        urls.put(key, constants.getString(key));
                    }
                } catch (JSONException e) {
                    answer(listener, new Result(196613, e.getMessage()));
                    return;
                }
                // Runs only after the table is read, because signInPlayer builds its address from
                // authUrl.
                signInPlayer(listener);
            }
        });
    }

    private void signInPlayer(final Session.SignInListener listener) {
        final SharedPreferences preferences = getPreferences();
        // Read or made before the request, so the key that is sent is the same one stored
        // afterwards.
        final String deviceKey = getDeviceKey();
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", Configuration.getGameCode());
        params.put("deviceKey", deviceKey);
        // Sends the player ID stored by an earlier sign-in, or "" the first time on this device.
        params.put("playerId", preferences.getString(KEY_PLAYER_ID, ""));
        new HttpAsyncTask(getUrl("authUrl") + "/signIn", "POST").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (!result.isSuccess()) {
                    answer(listener, result);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // getInt throws when resultCode is missing, which ends in 196613. A non-zero
                    // code answers 65538 with the server's resultMessage.
                    if (json.getInt("resultCode") != 0) {
                        answer(listener, new Result(65538, json.optString("resultMessage")));
                        return;
                    }
                    // playerId and gameToken are required and region is optional, becoming "" when
                    // absent. playerID is assigned before gameToken is read, so a reply lacking
                    // gameToken leaves the new playerID in memory but not stored.
                    playerID = json.getString("playerId");
                    gameToken = json.getString("gameToken");
                    region = json.optString("region");
                } catch (JSONException e) {
                    answer(listener, new Result(196613, e.getMessage()));
                    return;
                }
                // Stored only after the whole reply parsed, so failed sign-ins never change the
                // stored player ID.
                preferences.edit().putString(KEY_PLAYER_ID, playerID).putString(KEY_DEVICE_KEY, deviceKey).apply();
                Log.d(TAG, "signed in: " + playerID);
                // Runs before the listener's answer, so plug-ins see the signed-in state first.
                // The automatic channel sign-ins it starts only log their results.
                onSignedSession();
                answer(listener, new Result(0, "Success"));
            }
        });
    }

    private void onSignedSession() {
        for (IPlugin plugin : ActivityManager.getInstance().getPlugins()) {
            plugin.onSignedSession();
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            // Only channels that have a non-empty stored token are signed in again.
            if (!TextUtils.isEmpty(ChannelDataManager.getChannelToken(context, channel.getName()))) {
                channel.autoSignIn(new Session.ChannelSignInListener() {
                    @Override
                    public void onChannelSignIn(Result result, String channelName) {
                        Log.d(TAG, "autoSignIn " + channelName + ": " + result);
                    }
                });
            }
        }
    }

    private SharedPreferences getPreferences() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Null when createSession has not yet given ActivityManager a context. signIn and
        // getDeviceKey check for this.
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void answer(Session.SignInListener listener, Result result) {
        if (listener != null) {
            listener.onSignIn(result);
        }
    }
}
