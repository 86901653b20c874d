package com.zalvovan.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's e-mail sign-in server (the settings table's "emailAuthUrl"): accounts,
 * access tokens with an expiry that it checks, and the password-change mails it sends, kept in
 * memory. It serves the paths that com.zalvovan.emailauth.Executor posts to, and answers with a
 * "resultCode" (0 for success) and a "resultMessage".
 */
public class EmailAuthApi {
    static final String PREFIX = "/emailauth";
    public static final int INVALID_PARAMETER = 10000;
    public static final int INVALID_TOKEN = 20000;
    public static final int WRONG_PASSWORD = 20001;
    public static final int ALREADY_REGISTERED = 20002;
    public static final int TOKEN_EXPIRED = 20007;
    public static final int NO_SUCH_USER = 30000;
    /** How long an access token lasts, in seconds. */
    static final long TOKEN_SECONDS = 3600;

    /** The password-change mails sent, in order, each with its emailAddress and userKey. */
    public final List<JSONObject> sentMails = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Grant> byAccessToken = new HashMap<>();
    private final Map<String, Grant> byRefreshToken = new HashMap<>();

    private static class Account {
        String userKey;
        String emailAddress;
        String password;
        String nickname;
    }

    /** The tokens issued at one sign-in; refreshing replaces the access token. */
    private static class Grant {
        Account account;
        String accessToken;
        String refreshToken;
        long expiresAt;
    }

    public EmailAuthApi(StandInServer server) {
        server.settings.put("emailAuthUrl", server.getBaseUrl() + PREFIX);
        server.handle(PREFIX, this::handle);
    }

    /** Makes an access token expire now: a test's own call. */
    public synchronized void expire(String accessToken) {
        Grant grant = byAccessToken.get(accessToken);
        if (grant != null) {
            grant.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    private synchronized void handle(StandInServer.Request request) throws Exception {
        Map<String, String> params = request.params();
        if (StandInServer.isEmpty(params.get("clientId"))) {
            request.reply(200, StandInServer.error(INVALID_PARAMETER, "clientId is required"));
            return;
        }
        String path = request.path.substring(PREFIX.length());
        request.reply(200, answer(path, params).toString());
    }

    private JSONObject answer(String path, Map<String, String> params) throws Exception {
        String emailAddress = params.get("emailAddress");
        switch (path) {
            case "/signUp": {
                if (StandInServer.isEmpty(emailAddress) || StandInServer.isEmpty(params.get("password"))) {
                    return fail(INVALID_PARAMETER, "emailAddress and password are required");
                }
                if (accounts.containsKey(emailAddress)) {
                    return fail(ALREADY_REGISTERED, "emailAddress is already registered");
                }
                Account account = new Account();
                account.userKey = "EA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
                account.emailAddress = emailAddress;
                account.password = params.get("password");
                account.nickname = StandInServer.isEmpty(params.get("nickname"))
                        ? emailAddress.substring(0, Math.max(0, emailAddress.indexOf('@'))) : params.get("nickname");
                accounts.put(emailAddress, account);
                return issue(account);
            }
            case "/signIn": {
                Account account = accounts.get(emailAddress);
                if (account == null) {
                    return fail(NO_SUCH_USER, "no such user");
                }
                if (!account.password.equals(params.get("password"))) {
                    return fail(WRONG_PASSWORD, "wrong password");
                }
                return issue(account);
            }
            case "/getEmailStatus":
                if (StandInServer.isEmpty(emailAddress)) {
                    return fail(INVALID_PARAMETER, "emailAddress is required");
                }
                return success().put("emailAddress", emailAddress)
                        .put("registrationStatus", accounts.containsKey(emailAddress) ? "DONE" : "NONE");
            case "/sendPasswordChangeEmail": {
                Account account = accounts.get(emailAddress);
                if (account == null) {
                    return fail(NO_SUCH_USER, "no such user");
                }
                sentMails.add(new JSONObject().put("emailAddress", emailAddress).put("userKey", account.userKey));
                return success();
            }
            case "/refreshAccessToken": {
                Grant grant = byRefreshToken.get(params.get("refreshToken"));
                if (grant == null) {
                    JSONObject failure = check(params.get("accessToken"));
                    if (failure != null) {
                        return failure;
                    }
                    grant = byAccessToken.get(params.get("accessToken"));
                }
                byAccessToken.remove(grant.accessToken);
                return renew(grant);
            }
            case "/getUser":
            case "/getProfile": {
                JSONObject failure = check(params.get("accessToken"));
                if (failure != null) {
                    return failure;
                }
                Account account = byAccessToken.get(params.get("accessToken")).account;
                JSONObject answer = success().put("userKey", account.userKey);
                return "/getUser".equals(path) ? answer.put("emailAddress", account.emailAddress)
                        : answer.put("nickname", account.nickname);
            }
            default:
                return fail(404, "no such path: " + path);
        }
    }

    /** Null for an access token that this server issued and that has not expired, else the failure. */
    private JSONObject check(String accessToken) throws Exception {
        Grant grant = accessToken == null ? null : byAccessToken.get(accessToken);
        if (grant == null) {
            return fail(INVALID_TOKEN, "invalid access token");
        }
        if (grant.expiresAt <= System.currentTimeMillis()) {
            return fail(TOKEN_EXPIRED, "access token expired");
        }
        return null;
    }

    private JSONObject issue(Account account) throws Exception {
        Grant grant = new Grant();
        grant.account = account;
        grant.refreshToken = UUID.randomUUID().toString();
        byRefreshToken.put(grant.refreshToken, grant);
        return renew(grant);
    }

    /** Gives the grant a new access token, and answers with its tokens and expiry in seconds. */
    private JSONObject renew(Grant grant) throws Exception {
        grant.accessToken = UUID.randomUUID().toString();
        grant.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        byAccessToken.put(grant.accessToken, grant);
        return success().put("userKey", grant.account.userKey).put("emailAddress", grant.account.emailAddress)
                .put("accessToken", grant.accessToken).put("refreshToken", grant.refreshToken)
                .put("expiresIn", TOKEN_SECONDS);
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("resultCode", 0).put("resultMessage", "Success");
    }

    private static JSONObject fail(int resultCode, String message) throws Exception {
        return new JSONObject().put("resultCode", resultCode).put("resultMessage", message);
    }
}
