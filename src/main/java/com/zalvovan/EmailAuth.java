package com.zalvovan;

import com.zalvovan.core.ChannelManager;
import com.zalvovan.emailauth.EmailAuthImpl;
import com.zalvovan.emailauth.EmailAuthToken;
import com.zalvovan.emailauth.Request;
import com.zalvovan.plugin.IChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 이메일 인증 관련 클래스
 */
public class EmailAuth {
    /**
     * 채널이름
     */
    public static final String CHANNEL_NAME = "EmailAuth";
    /**
     * 성공시 코드
     */
    public static final int SUCCESS = 0;
    /**
     * 취소시 코드
     */
    public static final int CANCELED = 4;
    /**
     * 메일 타입 등록
     */
    public static final int MAIL_TYPE_REGISTRATION = 1;
    /**
     * 메일 타입 수정
     */
    public static final int MAIL_TYPE_MODIFICATION = 2;
    /**
     * 계정 설정
     */
    public static final int ACCOUNT_SETTING = 22;
    /**
     * 이메일 인증
     */
    public static final int AUTHENTICATE = 21;
    /**
     * 복구 이메일 설정
     */
    public static final int SET_RECOVERY_EMAIL = 23;

    //RequestType
    public static final int GET_USER = 11;
    public static final int SIGN_IN = 12;
    public static final int SEND_PASSWORD_CHANGE_EMAIL = 13;
    public static final int GET_EMAIL_STATUS = 14;
    public static final int GET_PROFILE = 15;
    public static final int REFRESH_ACCESS_TOKEN = 16;
    public static final int SIGN_UP = 17;

    //RegistrationStatus
    public static final String NONE = "NONE";
    public static final String WAIT = "WAIT";
    public static final String DONE = "DONE";
    public static final String EXPIRED = "EXPIRED";

    private static final String TAG = EmailAuth.class.getName();

    /**
     * 이메일 인증 관련 메소드 호출
     * @param request (RequestType 타입값, ...파라메터)
     * @return 결과 코드, 초기화되지 않았으면 -1
     */
    public static int execute(Request request) {
        Log.APICalled("int EmailAuth.execute()", "");
        // Dispatches on the concrete type of the registered channel.
        IChannel iChannel = ChannelManager.getInstance().getChannel(CHANNEL_NAME);
        if (iChannel == null)
        {
            Log.e(TAG, "execute: EmailAuth is not initialized");
            // Callers must treat -1 as "not initialized", apart from the SUCCESS and CANCELED
            // codes.
            return -1;
        }
        else if (iChannel instanceof EmailAuthImpl)
            return EmailAuthImpl.getInstance().execute(request);
        else
        {
            // A channel registered under this name but of another type is also reported as not
            // initialized.
            Log.e(TAG, "execute: EmailAuth is not initialized");
            return -1;
        }
    }

    /**
     * 인증 토큰 값
     * @return EmailAuthToken 반환
     */
    public static EmailAuthToken getToken() {
        Log.APICalled("EmailAuthToken EmailAuth.getToken()", "");
        IChannel iChannel = ChannelManager.getInstance().getChannel(CHANNEL_NAME);
        if (iChannel == null)
        {
            Log.e(TAG, "execute: EmailAuth is not initialized");
            // Returns a new empty token instead of null, so callers need no null check.
            return new EmailAuthToken();
        }
        else if (iChannel instanceof EmailAuthImpl)
            return EmailAuthImpl.getInstance().getToken();
        else
        {
            Log.e(TAG, "execute: EmailAuth is not initialized");
            return new EmailAuthToken();
        }
    }
    /**
     * 인증 값
     * @param keys 조회할 키 목록
     * @return 키별 값 반환
     *
     */
    public static Map<String, Object> getValues(Set<String> keys) {
        Log.APICalled("Map<String, Object> EmailAuth.getValues()", "");
        IChannel iChannel = ChannelManager.getInstance().getChannel(CHANNEL_NAME);
        if (iChannel == null)
        {
            Log.e(TAG, "getValues: EmailAuth is not initialized");
            // Each failed call returns a fresh, empty, mutable map rather than null.
            return new HashMap<String, Object>();
        }
        else if (iChannel instanceof EmailAuthImpl)
            return EmailAuthImpl.getInstance().getValues(keys);
        else
        {
            Log.e(TAG, "getValues: EmailAuth is not initialized");
            return new HashMap<String, Object>();
        }
    }
}
