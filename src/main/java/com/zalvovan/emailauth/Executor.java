package com.zalvovan.emailauth;

import android.text.TextUtils;

import com.zalvovan.EmailAuth;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs one e-mail sign-in request. The REST actions (EmailAuth's request types, 11 to 17) post to
 * the e-mail sign-in server, whose address is the settings table's "emailAuthUrl". Each answer
 * becomes a Response; a successful one is kept by the API (a new token, the account's values)
 * before the request's callback hears it.
 */
public class Executor {
    private static final String TAG = Executor.class.getName();
    /** The settings-table key of the e-mail sign-in server's address. */
    private static final String URL_KEY = "emailAuthUrl";

    /** Hears what an e-mail sign-in screen ends with. */
    public interface EmailAuthViewListener {
        void onResult(Response response);
    }

    private final Request request;
    private final EmailAuthAPI api;

    public Executor(Request request, EmailAuthAPI api) {
        this.request = request;
        this.api = api;
    }

    /**
     * @return 1 when the request's callback will be called, -1 with no API, -2 with no request,
     * -3 for an action this plug-in does not serve
     */
    public int execute() {
        if (api == null) {
            Log.e(TAG, "execute: EmailAuth is not initialized");
            return -1;
        }
        if (request == null) {
            Log.e(TAG, "execute: request is null");
            return -2;
        }
        String path = getPath(request.action);
        if (path != null) {
            post(path);
            return 1;
        }
        Log.e(TAG, "execute: unsupported action " + request.action);
        return -3;
    }

    /** The server path of a REST action, or null for any other action. */
    private static String getPath(int action) {
        switch (action) {
            case EmailAuth.GET_USER:
                return "/getUser";
            case EmailAuth.SIGN_IN:
                return "/signIn";
            case EmailAuth.SEND_PASSWORD_CHANGE_EMAIL:
                return "/sendPasswordChangeEmail";
            case EmailAuth.GET_EMAIL_STATUS:
                return "/getEmailStatus";
            case EmailAuth.GET_PROFILE:
                return "/getProfile";
            case EmailAuth.REFRESH_ACCESS_TOKEN:
                return "/refreshAccessToken";
            case EmailAuth.SIGN_UP:
                return "/signUp";
            default:
                return null;
        }
    }

    /** Posts the request's params, with the client id and the access token held, to the server. */
    private void post(String path) {
        Map<String, String> params = new HashMap<>();
        if (api.getClientId() != null) {
            params.put("clientId", api.getClientId());
        }
        if (!TextUtils.isEmpty(api.getToken().accessToken)) {
            params.put("accessToken", api.getToken().accessToken);
        }
        if (request.params != null) {
            for (Map.Entry<String, Object> param : request.params.entrySet()) {
                if (param.getValue() != null) {
                    params.put(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        String url = SessionImpl.getInstance().getUrl(URL_KEY) + path;
        Log.d(TAG, "action " + request.action + ": POST " + url);
        new HttpAsyncTask(url, "POST").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                finish(toResponse(result, body));
            }
        });
    }

    /** Keeps a successful answer's token and values in the API, then calls back. */
    private void finish(Response response) {
        if (response.resultCode == 0 && response.resultData != null) {
            api.update(response.resultData);
        }
        if (request.callback != null) {
            request.callback.onReceived(response);
        }
    }

    /**
     * The server's answer as a Response: resultCode, resultMessage, and resultData with the rest.
     * A failed request gives its Result's code and message.
     */
    private static Response toResponse(Result result, String body) {
        Response response = new Response();
        response.resultData = new HashMap<>();
        if (!result.isSuccess()) {
            response.resultCode = result.getCode();
            response.resultMessage = result.getMessage();
            return response;
        }
        try {
            JSONObject json = new JSONObject(body);
            response.resultCode = json.getInt("resultCode");
            response.resultMessage = json.optString("resultMessage");
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"resultCode".equals(key) && !"resultMessage".equals(key)) {
                    response.resultData.put(key, json.isNull(key) ? null : json.get(key));
                }
            }
        } catch (JSONException e) {
            response.resultCode = 196613;
            response.resultMessage = e.getMessage();
        }
        return response;
    }
}
