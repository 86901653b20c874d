package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Facebook's Graph API request (com.facebook.GraphRequest). It answers from an
 * in-memory graph that only {@link #fillGraph} fills (a test's own call, or the start example's):
 * GET "me", "me/friends" (with "limit" and an "after" cursor), "me/apprequests", and DELETE of an
 * app request id. With no token, or for any other path, the answer is an error with no JSON. The
 * callback hears on the main thread.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static JSONObject me;
    private static JSONArray friends = new JSONArray();
    private static final Map<String, JSONObject> appRequests = new LinkedHashMap<>();

    private final AccessToken token;
    private final String path;
    private final HttpMethod method;
    private final Callback callback;

    /**
     * The parameters Bundle is ignored and limit and after come only from the path, unlike
     * Facebook's, which sends the Bundle.
     */
    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.method = method;
        this.callback = callback;
    }

    /** Sets the signed-in player's graph: the player, their friends, and the app requests sent to them (each with an "id"). */
    public static synchronized void fillGraph(JSONObject player, JSONArray friendList, JSONArray requests) throws JSONException {
        me = player;
        friends = friendList;
        appRequests.clear();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            appRequests.put(request.getString("id"), request);
        }
    }

    public void executeAsync() {
        // The answer is built on the calling thread before posting, unlike Facebook's, which does
        // its network call off the main thread.
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        if (token == null) {
            return new GraphResponse(null, "An active access token must be used");
        }
        String base = path;
        Map<String, String> query = new LinkedHashMap<>();
        int q = path.indexOf('?');
        if (q >= 0) {
            base = path.substring(0, q);
            for (String pair : path.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        synchronized (GraphRequest.class) {
            try {
                if (method == HttpMethod.DELETE) {
                    if (appRequests.remove(base) != null) {
                        return new GraphResponse(new JSONObject().put("success", true), null);
                    }
                } else if (base.equals("me") && me != null) {
                    return new GraphResponse(me, null);
                } else if (base.equals("me/friends")) {
                    return new GraphResponse(friendsPage(query), null);
                } else if (base.equals("me/apprequests")) {
                    JSONArray data = new JSONArray();
                    for (JSONObject request : appRequests.values()) {
                        data.put(request);
                    }
                    return new GraphResponse(new JSONObject().put("data", data), null);
                }
            } catch (JSONException | NumberFormatException e) {
                return new GraphResponse(null, e.getMessage());
            }
        }
        return new GraphResponse(null, "Unknown path components: /" + base);
    }

    private static JSONObject friendsPage(Map<String, String> query) throws JSONException {
        int from = query.containsKey("after") ? Integer.parseInt(query.get("after")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 25;
        int to = Math.min(friends.length(), from + limit);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            data.put(friends.get(i));
        }
        JSONObject page = new JSONObject().put("data", data)
                .put("summary", new JSONObject().put("total_count", friends.length()));
        if (to < friends.length()) {
            page.put("paging", new JSONObject().put("cursors", new JSONObject().put("after", String.valueOf(to))));
        }
        return page;
    }
}
