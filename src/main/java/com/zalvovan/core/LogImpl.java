/*
 * Sends platform logs as JSON objects {logId, step, params} by POST to the settings table's
 * logUrl. While logUrl is unknown, sendPlatformLog appends the log to a JSON array in
 * SharedPreferences when a context exists, and otherwise drops it. Once logUrl is known, each call
 * first sends and clears that backlog, then sends the new log. Posts do not wait for one another,
 * and their answers are only logged.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends platform logs to the log address of the settings table. A log saved while no session
 * runs, such as on a notification tap, or made before the log address is known, is kept in
 * SharedPreferences and sent with the next one.
 */
public class LogImpl {
    private static final String TAG = LogImpl.class.getName();
    private static final String PREFERENCES_NAME = "zalvovan_log";
    private static final String KEY_SAVED = "saved";

    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }

    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    public void sendPlatformLog(int id, int step, Map<String, Object> params) {
        String logUrl = SessionImpl.getInstance().getUrl("logUrl");
        Context context = ActivityManager.getInstance().getApplicationContext();
        // An empty logUrl covers both the time before sign-in and a settings table without logUrl.
        if (TextUtils.isEmpty(logUrl)) {
            if (context != null) {
                savePlatformLog(context, id, step, params);
            } else {
                Log.w(TAG, "sendPlatformLog: no log url, log " + id + " step " + step + " dropped");
            }
            return;
        }
        if (context != null) {
            JSONArray saved = getSaved(context);
            // The backlog is removed before its posts start, so a log whose post fails is not
            // stored again.
            getPreferences(context).edit().remove(KEY_SAVED).apply();
            for (int i = 0; i < saved.length(); i++) {
                post(logUrl, saved.optJSONObject(i));
            }
        }
        post(logUrl, makeLog(id, step, params));
    }

    /**
     * Each save reads, appends and writes back the whole array, so two saves leave [log1, log2].
     */
    public void savePlatformLog(Context context, int id, int step, Map<String, Object> params) {
        JSONArray saved = getSaved(context);
        saved.put(makeLog(id, step, params));
        getPreferences(context).edit().putString(KEY_SAVED, saved.toString()).apply();
    }

    private void post(String logUrl, JSONObject log) {
        new HttpAsyncTask(logUrl, "POST").execute(log, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                Log.d(TAG, "sendPlatformLog: " + result);
            }
        });
    }

    private static JSONObject makeLog(int id, int step, Map<String, Object> params) {
        JSONObject log = new JSONObject();
        try {
            log.put("logId", id);
            log.put("step", step);
            log.put("params", new JSONObject(params));
        } catch (JSONException e) {
            Log.w(TAG, "makeLog: " + e.getMessage());
        }
        return log;
    }

    private static JSONArray getSaved(Context context) {
        try {
            // A missing key reads as "[]". Stored text that does not parse gives an empty array,
            // so that backlog is lost at the next save or send.
            return new JSONArray(getPreferences(context).getString(KEY_SAVED, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
