package com.zalvovan.emailauth;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.EmailAuth;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.emailauth.uiview.EmailAuthView;
import com.zalvovan.emailauth.uiview.RecoveryEmailDialog;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs one e-mail sign-in request. The REST actions (EmailAuth's request types, 11 to 17) post to
 * the e-mail sign-in server, whose address is the settings table's "emailAuthUrl". Each answer
 * becomes a Response; a successful one is kept by the API (a new token, the account's values)
 * before the request's callback hears it. The view actions (21 to 23) open EmailAuthView on the
 * server's page for the action; the view's end is that Response.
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
        // The API is checked before the request, so a call with neither returns -1.
        if (api == null) {
            Log.e(TAG, "execute: EmailAuth is not initialized");
            return -1;
        }
        if (request == null) {
            Log.e(TAG, "execute: request is null");
            return -2;
        }
        // REST paths are tried before pages, so an action listed in both would be posted and never
        // shown.
        String path = getPath(request.action);
        if (path != null) {
            post(path);
            // 1 only means the request started; its result comes later through the callback.
            return 1;
        }
        String page = getPage(request.action);
        if (page != null) {
            show(page);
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

    /** The server page of a view action, or null for any other action. */
    private static String getPage(int action) {
        switch (action) {
            case EmailAuth.AUTHENTICATE:
                return "/page/authenticate";
            case EmailAuth.ACCOUNT_SETTING:
                return "/page/accountSetting";
            case EmailAuth.SET_RECOVERY_EMAIL:
                return "/page/recoveryEmail";
            default:
                return null;
        }
    }

    /**
     * Opens the view on the main thread; the recovery e-mail action first shows the account's
     * address in RecoveryEmailDialog, whose cancel ends the request at once.
     */
    private void show(final String page) {
        // Dialogs must be built on the main thread, and execute may be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The activity is taken when the runnable runs, not when execute was called.
                final Activity activity = ActivityManager.getInstance().getActivity();
                if (request.action != EmailAuth.SET_RECOVERY_EMAIL) {
                    openView(activity, page);
                    return;
                }
                // Read through getValues, so a value kept for an earlier account is cleared first;
                // with no address, the dialog gets null.
                Object emailAddress = api.getValues(Collections.singleton("emailAddress")).get("emailAddress");
                new RecoveryEmailDialog(activity, android.R.style.Theme_Translucent_NoTitleBar,
                        emailAddress == null ? null : emailAddress.toString(), new EmailAuthViewListener() {
                    @Override
                    public void onResult(Response response) {
                        // Only resultCode 0 goes on to the page; any other result reaches the
                        // callback as the dialog gave it.
                        if (response.resultCode == 0) {
                            openView(activity, page);
                        } else {
                            finish(response);
                        }
                    }
                }).show();
            }
        });
    }

    /** The view loads the page with the client id, the access token held and the app's scheme. */
    private void openView(Activity activity, String page) {
        // The stored address and the page are simply joined; each page already starts with "/".
        Uri.Builder url = Uri.parse(SessionImpl.getInstance().getUrl(URL_KEY) + page).buildUpon();
        if (api.getClientId() != null) {
            url.appendQueryParameter("clientId", api.getClientId());
        }
        // An empty access token is left out rather than sent as an empty value.
        if (!TextUtils.isEmpty(api.getToken().accessToken)) {
            url.appendQueryParameter("accessToken", api.getToken().accessToken);
        }
        url.appendQueryParameter("scheme", EmailAuthDeepLinkManager.getScheme());
        new EmailAuthView(activity, android.R.style.Theme_Material_NoActionBar, url.build().toString(),
                new EmailAuthViewListener() {
                    @Override
                    public void onResult(Response response) {
                        finish(response);
                    }
                }).show();
    }

    /** Posts the request's params, with the client id and the access token held, to the server. */
    private void post(String path) {
        // The request's params are added after clientId and accessToken, so a param with either
        // key replaces it.
        Map<String, String> params = new HashMap<>();
        if (api.getClientId() != null) {
            params.put("clientId", api.getClientId());
        }
        if (!TextUtils.isEmpty(api.getToken().accessToken)) {
            params.put("accessToken", api.getToken().accessToken);
        }
        if (request.params != null) {
            for (Map.Entry<String, Object> param : request.params.entrySet()) {
                // Null values are dropped; every other value is sent as its String.valueOf text.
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
                // Every answer, success or failure, goes through finish, so the callback always
                // hears it.
                finish(toResponse(result, body));
            }
        });
    }

    /** Keeps a successful answer's token and values in the API, then calls back; a view's end comes here too. */
    private void finish(Response response) {
        // Only a result of 0 with data updates the API; failures leave the token and values as
        // they were.
        if (response.resultCode == 0 && response.resultData != null) {
            api.update(response.resultData);
        }
        if (request.callback != null) {
            // With no callback, the API is still updated.
            request.callback.onReceived(response);
        }
    }

    /**
     * The server's answer as a Response: resultCode, resultMessage, and resultData with the rest.
     * A failed request gives its Result's code and message.
     */
    private static Response toResponse(Result result, String body) {
        Response response = new Response();
        // Always non-null here, even on failure; finish's null check matters only for responses
        // from the view.
        response.resultData = new HashMap<>();
        if (!result.isSuccess()) {
            response.resultCode = result.getCode();
            response.resultMessage = result.getMessage();
            return response;
        }
        try {
            JSONObject json = new JSONObject(body);
            // getInt throws when resultCode is missing or not a number, which ends in the catch
            // below.
            response.resultCode = json.getInt("resultCode");
            response.resultMessage = json.optString("resultMessage");
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"resultCode".equals(key) && !"resultMessage".equals(key)) {
                    // JSON null is kept as Java null; nested objects and arrays stay JSONObject
                    // and JSONArray.
                    response.resultData.put(key, json.isNull(key) ? null : json.get(key));
                }
            }
        } catch (JSONException e) {
            // Both calls that can throw come before the loop, so resultData stays empty with this
            // fixed code and the parser's message.
            response.resultCode = 196613;
            response.resultMessage = e.getMessage();
        }
        return response;
    }
}
