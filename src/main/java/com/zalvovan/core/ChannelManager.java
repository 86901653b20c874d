/*
 * Registry of sign-in channels, keyed by each channel's name in registration order, plus a lookup
 * of the players linked to a channel ID. requestPlayerInfoByChannelID sends a GET to authUrl +
 * "/channel" with the channel code, the channel ID, and the signed-in player's ID and game token.
 * It therefore relies on SessionImpl having signed in. Every answer goes through answer, which
 * skips a null listener.
 */
package com.zalvovan.core;

import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the sign-in channels by name, and asks the platform server which players a channel ID
 * is linked to.
 */
public class ChannelManager {
    private static final String TAG = ChannelManager.class.getName();

    /**
     * Keyed by getName, so registering a channel under a name already taken replaces the earlier
     * one.
     */
    private final Map<String, IChannel> channels = new LinkedHashMap<>();

    private static class ChannelManagerHolder {
        static final ChannelManager instance = new ChannelManager();
    }

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }

    public void registerChannel(IChannel channel) {
        channels.put(channel.getName(), channel);
    }

    public IChannel getChannel(String name) {
        return channels.get(name);
    }

    /**
     * Returns the live values view, not a copy, and ActivityManager.getPlugins copies it into its
     * own list.
     */
    public Collection<IChannel> getChannels() {
        return channels.values();
    }

    /**
     * Answers the players the channel ID is linked to. An ID linked to none is first linked to
     * the signed-in player through the channel's setChannel.
     */
    public void requestPlayerInfoByChannelID(String channelName, final String channelID, final Session.ConnectToChannelListener listener) {
        final IChannel channel = channels.get(channelName);
        if (channel == null) {
            // Same code 196610 that Session uses for an unknown channel, answered before any
            // request.
            answer(listener, new Result(196610, "unknown channel: " + channelName), new ArrayList<String>());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("channelCode", channel.getCode());
        params.put("channelId", channelID);
        params.put("playerId", SessionImpl.getInstance().getPlayerID());
        params.put("gameToken", SessionImpl.getInstance().getGameToken());
        // authUrl comes from the settings table that SessionImpl.signIn fills from GMC2.
        new HttpAsyncTask(SessionImpl.getInstance().getUrl("authUrl") + "/channel", "GET").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                List<String> players = new ArrayList<>();
                // The body is parsed only on transport success; otherwise the HTTP Result passes
                // through unchanged with an empty list.
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // A missing resultCode counts as -1 and so as a server error. That gives
                        // code 65538 with the server's errorCode as the detail code and an empty
                        // list.
                        if (json.optInt("resultCode", -1) != 0) {
                            result = new Result(65538, json.optInt("errorCode"), json.optString("resultMessage"));
                        } else {
                            JSONArray ids = json.getJSONArray("playerIds");
                            for (int i = 0; i < ids.length(); i++) {
                                players.add(ids.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        // Code 196613 for a body that is not the expected JSON, for example one
                        // without a playerIds array.
                        result = new Result(196613, e.getMessage());
                    }
                }
                // Success with no IDs means the channel ID is linked to nobody. It is then linked
                // through setChannel("channel", "channelId=<encoded ID>", "1", ...), where
                // Uri.encode percent-escapes the ID. The answer becomes the signed-in player
                // alone, or an empty list if linking failed.
                if (result.isSuccess() && players.isEmpty()) {
                    Log.d(TAG, "link " + channel.getName() + " to the signed-in player");
                    channel.setChannel("channel", "channelId=" + Uri.encode(channelID), "1", new Session.ConnectToChannelListener() {
                        @Override
                        public void onConnect(Result linked, List<String> playerIDs) {
                            List<String> linkedPlayers = new ArrayList<>();
                            if (linked.isSuccess()) {
                                linkedPlayers.add(SessionImpl.getInstance().getPlayerID());
                            }
                            answer(listener, linked, linkedPlayers);
                        }
                    });
                    // Returning here keeps the listener to one answer, the one from setChannel's
                    // callback.
                    return;
                }
                answer(listener, result, players);
            }
        });
    }

    private static void answer(Session.ConnectToChannelListener listener, Result result, List<String> players) {
        if (listener != null) {
            listener.onConnect(result, players);
        }
    }
}
