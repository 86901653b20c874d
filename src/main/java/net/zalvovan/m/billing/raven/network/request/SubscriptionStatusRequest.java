/*
 * Sends a GET request for a player's subscription status and reports the outcome to an
 * OnSubscriptionStatusCallback on the thread that called send. setParameters fills the query map
 * from the current session and configuration, and it must run before send, which otherwise passes
 * a null map. send reduces the HttpAsyncTask result to one integer code. It reads the response
 * body's errorCode only when the transport code is 0, then posts the code, message and raw body
 * back through a Handler.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.callback.OnSubscriptionStatusCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionStatusRequest {
    private static final String TAG = "SUBSCRIPTION_STATUS";
    /**
     * Holds -1 until a response arrives; the network callback writes it and the posted Runnable
     * reads it.
     */
    private int resCode = -1;
    private String url = null;
    private Map<String, String> content;
    private OnSubscriptionStatusCallback callback;

    public SubscriptionStatusRequest(String url, OnSubscriptionStatusCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void setParameters(String groupId) {
        // A new map is made on each call, so parameters from an earlier call never carry over.
        content = new HashMap<>();

        try {
            content.put("playerId", SessionImpl.getInstance().getPlayerID());
            content.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
            content.put("gameToken", SessionImpl.getInstance().getGameToken());

            // A null or empty groupId leaves the key out instead of sending an empty value.
            if( !TextUtils.isEmpty(groupId) ) {
                content.put("groupId", groupId);
            }

        } catch (Exception e) {
            // A failed session or configuration lookup is only logged, and the map keeps whatever
            // keys were put before it.
            e.printStackTrace();
        }
    }

    protected int parseResult(String resultStr) {
        // Returns -999 for a null, empty or non-JSON body, or one without errorCode:
        // {"errorCode":0} yields 0, {"status":"ok"} yields -999; optInt gives 0 for a non-numeric
        // errorCode.
        int resultCode = -999;
        if ((resultStr != null) && (resultStr.length() > 0)) {
            Log.d(TAG, "server response : " + resultStr);
            try {
                JSONObject jObj = new JSONObject(resultStr);
                if (jObj.has("errorCode"))
                    resultCode = jObj.optInt("errorCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultCode;
    }

    public boolean send() {
        // With no callback, no request is made; true only means the request was started.
        if (callback == null) return false;

        // The Handler binds to the calling thread's Looper, so send must run on a thread that has
        // one, and the callback fires there.
        final Handler handler = new Handler();
        final NetworkCallback networkCallback = new NetworkCallback() {
            @Override
            public void onReceive(final int resultCode, final String msg, final String result) {
                // Only a zero code leads to parsing the body; any other code, such as an HTTP
                // status of 404, becomes the result unchanged.
                if (resultCode == 0) {
                    resCode = parseResult(result);
                } else {
                    resCode = resultCode;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if( callback != null ) {
                            callback.onSubscriptionStatus(resCode, msg, result);
                        }
                    }
                });
            }
        };

        HttpAsyncTask asyncTask = new HttpAsyncTask(url, "GET");
        asyncTask.execute(content, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultStr) {
                if (networkCallback != null) {
                    if (result.isSuccess()) {
                        networkCallback.onReceive(result.getCode(), result.getMessage(), resultStr);
                    } else if (result.getHttpStatusCode() != 0) {
                        networkCallback.onReceive(result.getHttpStatusCode(), result.getMessage(), resultStr);
                    } else if (result.getCode() == 65540) {
                        networkCallback.onReceive(result.getCode(), "network timeout", resultStr);
                    } else if (result.getCode() == 65539) {
                        networkCallback.onReceive(result.getCode(), "network unavailable", resultStr);
                    } else {
                        networkCallback.onReceive(result.getCode(), result.getMessage(), resultStr);
                    }
                }
            }
        });

        return true;
    }
}
