/*
 * Posts a JSON body with the session's player and game identifiers and a list of purchase tokens
 * for server verification. It then reports the outcome to an OnSubscriptionVerifyCallback on the
 * thread that called send. setParameters builds that body and must run before send, which passes
 * content as it stands. The transport result is reduced to one integer code, and the body's
 * errorCode is read only when that code is 0. The result is posted back through a Handler.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.callback.OnSubscriptionVerifyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionVerifyRequest {
    private static final String TAG = "SUBSCRIPTION_VERIFY";
    private int resCode = -1;
    private String url = null;
    private JSONObject content;
    private OnSubscriptionVerifyCallback callback;

    public SubscriptionVerifyRequest(String url, OnSubscriptionVerifyCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void setParameters(JSONArray purchaseTokens) {
        // The object is rebuilt on each call, so parameters from an earlier call are dropped.
        content = new JSONObject();

        try {
            content.put("playerId", SessionImpl.getInstance().getPlayerID());
            content.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
            content.put("gameToken", SessionImpl.getInstance().getGameToken());
            // The token array is embedded as given; this method does not check it for null or
            // emptiness.
            content.put("purchaseTokens", purchaseTokens);

        } catch (Exception e) {
            // Errors are only logged, so the body may lack later keys such as purchaseTokens.
            e.printStackTrace();
        }
    }

    protected int parseResult(String resultStr) {
        // The default of -999 covers a missing, empty or non-JSON body, and a body without
        // errorCode; {"errorCode":0} yields 0.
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
        // With no callback, nothing is sent and false is returned; true means only that the
        // request was started.
        if (callback == null) return false;

        // This needs a Looper on the calling thread; the callback result is posted back to it.
        final Handler handler = new Handler();
        final NetworkCallback networkCallback = new NetworkCallback() {
            @Override
            public void onReceive(final int resultCode, final String msg, final String result) {
                // Only code 0 triggers parsing, so an HTTP failure status is passed on without the
                // body being read.
                if (resultCode == 0) {
                    resCode = parseResult(result);
                } else {
                    resCode = resultCode;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if( callback != null ) {
                            callback.onSubscriptionVerify(resCode, msg, result);
                        }
                    }
                });
            }
        };

        HttpAsyncTask asyncTask = new HttpAsyncTask(url, "POST");
        // The body is a JSONObject, so the request declares JSON as its content type.
        asyncTask.addHeader("Content-Type", "application/json");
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
