/*
 * Sends one POST to link a channel: the caller's headers are copied onto an HttpAsyncTask, and the
 * channel and device values are form fields alongside the current session's player ID and game
 * token. The listener gets the outcome on the main thread through the task.
 */
package com.zalvovan.network;

import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Links a channel's ID to the signed-in player on the platform server.
 */
public class ChannelNetwork {
    private ChannelNetwork() {
    }

    /**
     * Posts the link to authURL + "/" + url + "?" + query; the query names the channel ID.
     */
    public static void setChannel(Map<String, String> headers, String authURL, String channelCode, String quota,
                                  String gameCode, String url, String deviceKey, String query, String androidID,
                                  HttpAsyncTask.HttpAsyncTaskListener listener) {
        HttpAsyncTask task = new HttpAsyncTask(authURL + "/" + url + "?" + query, "POST");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // A null header value goes to the connection as an empty string, not as null.
            task.addHeader(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        Map<String, String> params = new HashMap<>();
        params.put("channelCode", channelCode);
        params.put("quota", quota);
        params.put("gameCode", gameCode);
        params.put("deviceKey", deviceKey);
        params.put("androidId", androidID);
        // The player ID and game token are read from the session when this runs, so the link is
        // made for whoever is signed in at that moment.
        params.put("playerId", SessionImpl.getInstance().getPlayerID());
        params.put("gameToken", SessionImpl.getInstance().getGameToken());
        // The method is POST, so a non-empty map is sent form-encoded in the body, and the URL
        // keeps only the query given.
        task.execute(params, listener);
    }
}
