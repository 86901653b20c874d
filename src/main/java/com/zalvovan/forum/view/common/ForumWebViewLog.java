package com.zalvovan.forum.view.common;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 포럼 웹뷰 로그관련 클래스
 */
public class ForumWebViewLog {
    /**
     * This is used as the log id for sendNewVersion rather than as a version number.
     */
    public static final int SDK_VERSION = 6;

    /**
     * forum에서 사용하는 log id
     */
    public static final int LOG_ID = 600;

    /**
     * 플랫폼 로그 전송 및 최신 버전 안내 로그 전송을 위한 함수
     * @param kitName: kit이름
     * @param version: kit의 버전
     * @param gameCode: gamecode
     */
    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> param = new HashMap<>();
        param.put("kitName", kitName);
        param.put("version", version);
        param.put("gameCode", gameCode);
        // Step 1 of log id 6.
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, param);
    }

    /**
     * 포럼관련 로그 전송 함수
     * @param id : 로그ID
     * @param step : 로그 레벨
     * @param params : 로그 파라미터
     */
    public static void sendLog(int id, int step, Map<String, Object> params) {
        // This is passed straight through, with no added common fields, unlike sendCloseLog.
        LogImpl.getInstance().sendPlatformLog(id, step, params);
    }

    /**
     * 포럼 닫기 로그 전송 함수
     * @param forumType: 포럼 종류
     * @param remainTime: 배너를 닫기까지 걸린시간
     * @param trackingID: tracking id
     */
    public static void sendCloseLog(int forumType, float remainTime, String trackingID) {
        Map<String, Object> param = new HashMap<>();
        param.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        param.put("forumType", forumType);
        // The player id is read from the session when the log is sent, not when the forum opened.
        param.put("pid", SessionImpl.getInstance().getPlayerID());
        // The call type is always 0 for close logs.
        param.put("callType", 0);
        param.put("remainTime", remainTime);
        param.put("trackingId", trackingID);

        // Close logs are step 7 of the forum log id 600.
        LogImpl.getInstance().sendPlatformLog(LOG_ID, 7, param);
    }
}
