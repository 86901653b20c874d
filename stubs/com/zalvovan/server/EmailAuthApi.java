package com.zalvovan.server;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's e-mail sign-in server (the settings table's "emailAuthUrl"): accounts,
 * access tokens with an expiry that it checks, and the password-change mails it sends, kept in
 * memory. It serves the paths that com.zalvovan.emailauth.Executor posts to, and answers with a
 * "resultCode" (0 for success) and a "resultMessage". It also serves the plain HTML pages that
 * com.zalvovan.emailauth.uiview.EmailAuthView loads, under /page/: sign-in, account settings (a new
 * password) and the recovery e-mail. A page's form posts back to it, and a done form ends the view
 * through {scheme}://nmwebview/authenticate?resultCode=0&... with the account's tokens.
 */
public class EmailAuthApi {
    static final String PREFIX = "/emailauth";
    private static final String PAGE = "/page/";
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
        String recoveryEmail;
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
        if (path.startsWith(PAGE)) {
            String page = page(path.substring(PAGE.length()), request.method, params);
            request.reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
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

    /**
     * A view's page: its form and, after a POST, the form's result. A done form's page goes on to
     * the link that ends the view; a failed sign-in's goes on to the link that reports it.
     */
    private String page(String name, String method, Map<String, String> params) throws Exception {
        String scheme = params.get("scheme");
        String accessToken = params.get("accessToken");
        JSONObject failure = check(accessToken);
        Account account = failure == null ? byAccessToken.get(accessToken).account : null;
        boolean post = "POST".equals(method);
        String title;
        String fields;
        JSONObject done = null;
        switch (name) {
            case "authenticate":
                title = "E-mail sign-in";
                fields = field("emailAddress", "email") + field("password", "password");
                if (post) {
                    done = answer("/signIn", params);
                }
                break;
            case "accountSetting":
                title = "Account settings";
                fields = field("password", "password");
                if (post) {
                    done = change(account, failure, accessToken, "password", params.get("password"));
                }
                break;
            case "recoveryEmail":
                title = "Recovery e-mail";
                fields = field("recoveryEmail", "email");
                if (post) {
                    done = change(account, failure, accessToken, "recoveryEmail", params.get("recoveryEmail"));
                }
                break;
            default:
                return "<!DOCTYPE html><html><body>No such page: " + html(name) + "</body></html>";
        }

        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(title)).append("</title>");
        String link = null;
        if (done != null && done.getInt("resultCode") == 0) {
            link = end(scheme, done.put("loginType", 1));
        } else if (done != null && "authenticate".equals(name)) {
            link = end(scheme, new JSONObject().put("resultCode", done.getInt("resultCode"))
                    .put("resultMessage", done.getString("resultMessage")).put("loginType", 1));
        }
        if (link != null) {
            page.append("<meta http-equiv=\"refresh\" content=\"0; url=").append(html(link)).append("\">");
        }
        page.append("</head><body><h1>").append(html(title)).append("</h1>");
        if (account != null) {
            page.append("<p>").append(html(account.emailAddress)).append("</p>");
        }
        if (done != null) {
            page.append("<p>").append(html(done.getString("resultMessage"))).append("</p>");
        }
        if (link != null) {
            page.append("<p><a href=\"").append(html(link)).append("\">Continue</a></p>");
        }
        return page.append("<form method=\"post\">").append(fields)
                .append("<button type=\"submit\">OK</button></form></body></html>").toString();
    }

    /** Sets the signed-in account's password or recovery e-mail; answers with its tokens. */
    private JSONObject change(Account account, JSONObject failure, String accessToken, String key, String value)
            throws Exception {
        if (account == null) {
            return failure;
        }
        if (StandInServer.isEmpty(value)) {
            return fail(INVALID_PARAMETER, key + " is required");
        }
        if ("password".equals(key)) {
            account.password = value;
        } else {
            account.recoveryEmail = value;
        }
        return tokens(byAccessToken.get(accessToken));
    }

    private static String field(String name, String type) {
        return "<p><label>" + name + " <input name=\"" + name + "\" type=\"" + type + "\"></label></p>";
    }

    /** {scheme}://nmwebview/authenticate with the answer's values as the query. */
    private static String end(String scheme, JSONObject answer) throws Exception {
        StringBuilder link = new StringBuilder(scheme).append("://nmwebview/authenticate");
        char separator = '?';
        for (Iterator<String> keys = answer.keys(); keys.hasNext(); separator = '&') {
            String key = keys.next();
            link.append(separator).append(key).append('=')
                    .append(URLEncoder.encode(String.valueOf(answer.get(key)), "UTF-8"));
        }
        return link.toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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
        return tokens(grant);
    }

    /** The grant's tokens, and the seconds its access token has left. */
    private static JSONObject tokens(Grant grant) throws Exception {
        return success().put("userKey", grant.account.userKey).put("emailAddress", grant.account.emailAddress)
                .put("accessToken", grant.accessToken).put("refreshToken", grant.refreshToken)
                .put("expiresIn", Math.round((grant.expiresAt - System.currentTimeMillis()) / 1000.0));
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("resultCode", 0).put("resultMessage", "Success");
    }

    private static JSONObject fail(int resultCode, String message) throws Exception {
        return new JSONObject().put("resultCode", resultCode).put("resultMessage", message);
    }
}
