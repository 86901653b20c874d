/*
 * Each public method fills a parameter map and sends one platform log through the LogImpl
 * singleton. The sign-in steps share LOG_ID and differ only in the step sent as detail, with
 * makeParams supplying the game code, the player id read at call time, and the tracking id when
 * given. sendNewVersion alone uses its own log id with detail 1 and puts in only what its caller
 * passes.
 */
package com.zalvovan.emailauth;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The e-mail sign-in plug-in's platform logs, sent through LogImpl.
 */
public class EmailAuthLog {
    /** The log id of the new-version log. */
    private static final int SDK_VERSION = 6;
    /** The e-mail sign-in log id; its details are the steps below. */
    private static final int LOG_ID = 1;
    /**
     * The step each method below sends as the detail of LOG_ID, one step per method.
     */
    private static final int STEP_SEND_EMAIL = 54;
    private static final int STEP_SIGN_IN = 55;
    private static final int STEP_CHANGE_PASSWORD = 56;
    private static final int STEP_SET_RECOVERY_EMAIL = 57;
    private static final int STEP_AUTO_SIGN_IN = 58;

    private EmailAuthLog() {
    }

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("kitName", kitName);
        params.put("version", version);
        params.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, params);
    }

    /**
     * Auto sign-in has no tracking id, so its log carries only the game code, player id and result
     * code.
     */
    public static void autoSignIn(int resultCode) {
        Map<String, Object> params = makeParams(null);
        params.put("resultCode", resultCode);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, STEP_AUTO_SIGN_IN, params);
    }

    public static void signIn(int resultCode, int loginType, String trackingId) {
        Map<String, Object> params = makeParams(trackingId);
        params.put("resultCode", resultCode);
        params.put("loginType", loginType);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, STEP_SIGN_IN, params);
    }

    public static void sendEmail(int sendType, String authorizationCode, String trackingId) {
        Map<String, Object> params = makeParams(trackingId);
        params.put("sendType", sendType);
        params.put("authorizationCode", authorizationCode);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, STEP_SEND_EMAIL, params);
    }

    public static void changePassword(int resultCode, String trackingId) {
        Map<String, Object> params = makeParams(trackingId);
        params.put("resultCode", resultCode);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, STEP_CHANGE_PASSWORD, params);
    }

    public static void setRecoveryEmail(int resultCode, String trackingId) {
        Map<String, Object> params = makeParams(trackingId);
        params.put("resultCode", resultCode);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, STEP_SET_RECOVERY_EMAIL, params);
    }

    /**
     * The game code and player id are read when the log is built, not cached; a null tracking id
     * leaves the key out instead of mapping it to null.
     */
    private static Map<String, Object> makeParams(String trackingId) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("pid", SessionImpl.getInstance().getPlayerID());
        if (trackingId != null) {
            params.put("trackingId", trackingId);
        }
        return params;
    }
}
