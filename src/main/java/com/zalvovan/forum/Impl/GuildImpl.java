/*
 * Validates forum requests about guilds, guild members, game players and game characters on the
 * client, sends them through GuildNetwork to the forum server whose address comes from
 * ConfigurationImpl, and reports the outcome to a listener the caller supplies. Input checks run
 * synchronously. The first failed check logs its message, calls the listener at once with code
 * 196610 and default values, and returns without any network call. Once a request is sent, the
 * network callback passes a transport failure through unchanged and parses the body as JSON. A
 * resultCode other than SUCCESS (ignoring case) becomes code 65538 with the server's
 * resultMessage, and a JSONException becomes code 196613. Response fields are read only on
 * success, each with a default for a missing key, and the shared instance keeps no mutable state
 * between calls.
 */
package com.zalvovan.forum.Impl;

import android.text.TextUtils;

import com.zalvovan.ForumArticleParameter;
import com.zalvovan.ForumArticleType;
import com.zalvovan.ForumCharacterParameter;
import com.zalvovan.ForumCommunityType;
import com.zalvovan.ForumGuild;
import com.zalvovan.ForumGuildParameter;
import com.zalvovan.ForumPlayerParameter;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.forum.network.GuildNetwork;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below is a final constant, so the instance carries nothing from one request to the
 * next and concurrent requests share no changing data through it.
 */
public class GuildImpl {

    /**
     * getCanonicalName gives the fully qualified class name, so log lines are tagged with the
     * package path as well as the class.
     */
    private static final String TAG = GuildImpl.class.getCanonicalName();

    /**
     * These are the values handed to listeners whenever a request fails before, during or after
     * the network call, so the extra result slots are always filled. Zero and false mean no count
     * and no news.
     */
    private final int DEFAULT_COUNT = 0;
    private final boolean DEFAULT_IS_NEWS = false;
    /**
     * -1 in either id slot tells the caller that no article or board id was obtained. It is also
     * what a successful response yields when it omits the key.
     */
    private final long DEFAULT_ARTICLE_ID = -1;
    private final long DEFAULT_BBS_ID = -1;
    private final boolean DEFAULT_IS_LINKED = false;
    /**
     * Sent with every isGuild failure, and also when a successful response lacks the isGuild key,
     * so false alone does not prove the guild is absent.
     */
    private final boolean DEFAULT_IS_GUILD = false;

    /**
     * Holder idiom: the JVM initializes this nested class only when getInstance first touches it,
     * and class initialization runs once. The instance is therefore created lazily and exactly
     * once, even if several threads make the first call together.
     */
    private static class GuildImplHolder {
        static final GuildImpl instance = new GuildImpl();
    }

    public static GuildImpl getInstance() {
        return GuildImplHolder.instance;
    }

    /**
     * Compared with equalsIgnoreCase against the response's resultCode, so "success" or "Success"
     * also count. A missing resultCode reads as the empty string and fails the comparison.
     */
    private final String SUCCESS = "SUCCESS";

    /**
     * Upper bounds on String.length(), which counts UTF-16 code units, so a character outside the
     * Basic Multilingual Plane uses two units of the allowance. Every check uses '>', so a value
     * exactly at the limit passes: a 100-unit guild ID is sent and a 101-unit one is rejected.
     */
    private final int MAX_GUILD_ID_LENGTH = 100;
    private final int MAX_CHARACTER_ID_LENGTH = 100;
    private final int MAX_GUILD_NAME_LENGTH = 50;
    private final int MAX_GUILD_MARK_IMAGE_URL_LENGTH = 200;
    private final int MAX_GUILD_DESCRIPTION_LENGTH = 200;
    private final int MAX_GUILD_INFO_LENGTH = 500;
    /**
     * The manager character ID, used in updateGuild, is held to 50 units, half the 100 allowed for
     * a characterId. A 60-unit ID can therefore pass as a characterId yet be refused as a manager
     * ID.
     */
    private final int MAX_MANAGER_CHARACTER_ID_LENGTH = 50;

    private final int MAX_CHARACTER_NAME_LENGTH = 50;
    private final int MAX_CHARACTER_IMAGE_URL_LENGTH = 200;
    /**
     * Status codes are limited to a single unit, so "A" passes and "AB" is rejected. Where the
     * field is required, an empty status code is caught earlier by an isEmpty check.
     */
    private final int MAX_STATUS_CODE_LENGTH = 1;
    private final int MAX_SERVER_ID_LENGTH = 50;
    private final int MAX_SERVER_NAME_LENGTH = 50;
    private final int MAX_CHARACTER_INFO_LENGTH = 500;

    /**
     * MAX_PLAYER_NAME_LENGTH is checked in updateGamePlayer. The image URL and info limits are
     * checked in both player methods, and only when the value is non-empty.
     */
    private final int MAX_PLAYER_NAME_LENGTH = 50;
    private final int MAX_PLAYER_IMAGE_URL_LENGTH = 200;
    private final int MAX_PLAYER_INFO_LENGTH = 500;

    /**
     * Asks the server whether the character has news and how many items there are. Checks run in
     * this order: communityType present, characterID non-empty, characterID length, and the first
     * failure ends the call. characterID goes to GuildNetwork as its own argument, not in the
     * parameter map.
     */
    public void isNews(ForumCommunityType communityType, String characterID,
                       final ForumGuild.IsNewsListener isNewsListener) {

        // A null communityType is rejected before characterID is looked at, so a call with both
        // missing reports only this message.
        if (communityType == null) {
            String errorMsg = "'communityType' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            // Validation failures reach the listener synchronously on the caller's thread before
            // this method returns, while network outcomes arrive later through onReceive. A null
            // listener therefore throws NullPointerException right here.
            isNewsListener.onReceived(result, DEFAULT_COUNT, DEFAULT_IS_NEWS);
            return;
        }

        // TextUtils.isEmpty is true for null and for "", but a string of spaces passes. Because
        // null is excluded here, the length call below cannot throw.
        if (TextUtils.isEmpty(characterID)) {
            String errorMsg = "'characterID' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            isNewsListener.onReceived(result, DEFAULT_COUNT, DEFAULT_IS_NEWS);
            return;
        }
        int characterIDSize = characterID.length();
        if (characterIDSize > MAX_CHARACTER_ID_LENGTH) {
            // The message embeds the limit and the actual size; a 120-unit ID, for example, logs
            // "'characterID' is exceed 100, size : 120".
            String errorMsg = "'characterID' is exceed " + MAX_CHARACTER_ID_LENGTH + ", size : " + characterIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            isNewsListener.onReceived(result, DEFAULT_COUNT, DEFAULT_IS_NEWS);
            return;
        }

        // The query map for this request holds only the type and, for the official community, the
        // region.
        Map<String, String> parameter = new HashMap<>();

        // The type string is sent as it is and is reused below for the official-community test.
        String communityTypeString = communityType.getTypeToString();
        parameter.put("type", communityTypeString);

        // Matched by string, ignoring case, rather than by enum identity. Region is added only for
        // OFFICIAL, and only when the session has one; a null or empty region leaves the key out.
        if (communityTypeString.equalsIgnoreCase(ForumCommunityType.OFFICIAL.getTypeToString())) {
            // Region comes from the core SessionImpl singleton, a different class from the Session
            // used for player IDs elsewhere in this file.
            String region = com.zalvovan.core.SessionImpl.getInstance().getRegion();
            if (!TextUtils.isEmpty(region)) {
                parameter.put("region", region);
            }
        }

        // The forum server address is read on every call rather than cached, so a configuration
        // change applies to the next request.
        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        // The request is asynchronous: this method returns right after handing it off, and the
        // listener is called later from onReceive.
        GuildNetwork.isNews(forumServerURL, parameter, characterID, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // The raw response body is logged at debug level for every request, whether it
                // failed or not.
                Log.d(TAG, "result : " + response);

                // A transport-level failure is passed through unchanged, keeping the code and
                // message the network layer produced, with the default count and flag.
                if (!result.isSuccess()) {
                    isNewsListener.onReceived(result, DEFAULT_COUNT, DEFAULT_IS_NEWS);
                    return;
                }

                try {
                    // new JSONObject throws JSONException for a body that is not a JSON object,
                    // which lands in the catch below with code 196613.
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns "" for a missing key, so a body without resultCode is
                    // treated as a server failure.
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        // Server-side rejection: code 65538 carries the server's resultMessage,
                        // which is "" if the server sent none.
                        Result fail = new Result(65538, resultMessage);

                        isNewsListener.onReceived(fail, DEFAULT_COUNT, DEFAULT_IS_NEWS);
                        return;
                    }

                    // optBoolean and optInt fall back to the defaults when a key is missing or
                    // cannot be coerced, and org.json also accepts "true" or a numeric string. For
                    // example, {"resultCode":"SUCCESS","count":3} yields count 3 and isNews false.
                    boolean isNews = jsonObject.optBoolean("isNews", DEFAULT_IS_NEWS);
                    int count = jsonObject.optInt("count", DEFAULT_COUNT);

                    // The success path reuses the transport Result object, so the caller sees the
                    // network layer's own success code rather than a new one.
                    isNewsListener.onReceived(result, count, isNews);
                } catch (JSONException e) {
                    // The stack trace goes to standard error, and the listener still gets a
                    // failure carrying the exception message.
                    e.printStackTrace();
                    Result fail = new Result(196613, e.getMessage());
                    isNewsListener.onReceived(fail, DEFAULT_COUNT, DEFAULT_IS_NEWS);
                }
            }
        });
    }

    /**
     * Posts an article to a guild board. Checks run in this order: guildID non-empty, guildID
     * length, parameter present, article type present, then the fields that type needs. On success
     * the listener receives the server's articleId and bbsId, or -1 for either one the response
     * leaves out.
     */
    public void createArticle(String guildID, ForumArticleParameter forumArticleParameter,
                              final ForumGuild.CreateArticleListener createArticleListener) {

        if (TextUtils.isEmpty(guildID)) {
            String errorMsg = "'guildID' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            // Both ids are reported as -1 on every failure path, so -1 in either slot signals that
            // no id was obtained.
            createArticleListener.onReceived(result, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
            return;
        }

        int guildIDSize = guildID.length();
        if (guildIDSize > MAX_GUILD_ID_LENGTH) {
            String errorMsg = "'guildID' is exceed " + MAX_GUILD_ID_LENGTH + ", size : " + guildIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createArticleListener.onReceived(result, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
            return;
        }

        // The parameter object is checked only after guildID, so an empty guildID is reported even
        // when the parameter is also null.
        if (forumArticleParameter == null) {
            String errorMsg = "'forumArticleparameter' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createArticleListener.onReceived(result, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
            return;
        }

        // The article type decides which fields are required below. A null type is rejected rather
        // than treated as any particular type.
        ForumArticleType forumArticleType = forumArticleParameter.getArticleType();
        if (forumArticleType == null) {
            String errorMsg = "'forumArticleparameter.forumArticleType' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createArticleListener.onReceived(result, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
            return;
        }

        // All five fields are read up front regardless of type, because any non-empty one is
        // forwarded below even when the type does not need it.
        String nickname = forumArticleParameter.getNickname();
        String prevLevelName = forumArticleParameter.getPrevLevelName();
        String afterLevelName = forumArticleParameter.getAfterLevelName();
        String title = forumArticleParameter.getTitle();
        String content = forumArticleParameter.getContent();

        // Required fields per type: GUILDMEMBER_JOIN needs nickname; MEMBERLEVEL_CHANGE needs
        // nickname, prevLevelName and afterLevelName; CUSTOM needs title and content; NOTICE needs
        // content. Any other type passes with no field required.
        if (forumArticleType.equals(ForumArticleType.GUILDMEMBER_JOIN)) {
            if (TextUtils.isEmpty(nickname)) {
                String errorMsg = "'forumArticleparameter.nickname' is null";
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createArticleListener.onReceived(result, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
                return;
            }

        } else if (forumArticleType.equals(ForumArticleType.MEMBERLEVEL_CHANGE)) {
            // One combined check: if any of the three is empty the call fails, and the message
            // names all three without saying which one was missing.
            if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(prevLevelName) || TextUtils.isEmpty(afterLevelName)) {
                String errorMsg = "'forumArticleparameter.nickname' or 'forumArticleparameter.prevLevelName' or 'forumArticleparameter.afterLevelName' is null";
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createArticleListener.onReceived(result, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
                return;
            }

        } else if (forumArticleType.equals(ForumArticleType.CUSTOM)) {
            // For CUSTOM, a title alone or content alone is not enough; both must be non-empty.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                String errorMsg = "'forumArticleparameter.title' or 'forumArticleparameter.content' is null";
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createArticleListener.onReceived(result, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
                return;
            }

        } else if (forumArticleType.equals(ForumArticleType.NOTICE)) {
            // NOTICE needs only content; a title given with it is still forwarded by the
            // map-building code below.
            if (TextUtils.isEmpty(content)) {
                String errorMsg = "'forumArticleparameter.content' is null";
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createArticleListener.onReceived(result, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
                return;
            }
        }

        // Only non-empty fields are sent, so a null or "" field is absent from the request rather
        // than sent blank. For example, a CUSTOM article with title "Hi", content "Body" and a
        // null nickname sends just title and content.
        Map<String, String> parameter = new HashMap<>();
        if (!TextUtils.isEmpty(nickname)) {
            parameter.put("nickname", nickname);
        }

        if (!TextUtils.isEmpty(prevLevelName)) {
            parameter.put("prevLevelName", prevLevelName);
        }

        if (!TextUtils.isEmpty(afterLevelName)) {
            parameter.put("afterLevelName", afterLevelName);
        }

        if (!TextUtils.isEmpty(title)) {
            parameter.put("title", title);
        }

        if (!TextUtils.isEmpty(content)) {
            parameter.put("content", content);
        }

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        // The type travels as its own argument beside the map. It is read again from the parameter
        // object and is the same value checked above.
        GuildNetwork.createArticle(forumServerURL, guildID, forumArticleParameter.getArticleType(), parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.d(TAG, "result : " + response);

                // Transport failure: the network layer's Result goes to the listener unchanged,
                // with both ids at -1.
                if (!result.isSuccess()) {
                    createArticleListener.onReceived(result, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    // Any resultCode other than SUCCESS, or none at all, makes this a server-side
                    // failure even though the transport succeeded.
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        createArticleListener.onReceived(fail, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
                        return;
                    }

                    // optLong gives -1 for a missing or non-numeric id, so a SUCCESS response
                    // without articleId still reports success with articleId -1. Callers need to
                    // check the id as well as the result.
                    long articleId = jsonObject.optLong("articleId", DEFAULT_ARTICLE_ID);
                    long bbsId = jsonObject.optLong("bbsId", DEFAULT_BBS_ID);

                    createArticleListener.onReceived(result, articleId, bbsId);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    createArticleListener.onReceived(fail, DEFAULT_ARTICLE_ID, DEFAULT_BBS_ID);
                }
            }

        });
    }

    /**
     * Copies a player JSON object into a new ForumPlayerParameter, one setter per key. A null
     * input returns an empty parameter after logging, so the method never returns null. Missing
     * keys become 0 for numbers and "" for strings.
     */
    private ForumPlayerParameter makePlayer(JSONObject jsonObject) {
        ForumPlayerParameter parameter = new ForumPlayerParameter();
        // Null is answered with an empty object rather than null, so callers can use the return
        // value directly.
        if (jsonObject == null) {
            String errorMsg = "jsonObject is null";
            Log.e(TAG, errorMsg);

            return parameter;
        }

        // Sequence fields are read as longs, with 0 standing for an absent value.
        long userSeq = jsonObject.optLong("userSeq", 0L);
        long playerSeq = jsonObject.optLong("playerSeq", 0L);

        String gameCode = jsonObject.optString("gameCode", "");
        // The server's key for the player ID is "pid", unlike the spelled-out names of the other
        // keys.
        String playerID = jsonObject.optString("pid", "");
        String playerName = jsonObject.optString("playerName", "");

        String guildID = jsonObject.optString("guildId", "");
        String languageCd = jsonObject.optString("languageCd", "");
        String statusCd = jsonObject.optString("statusCd", "");
        String playerInfo = jsonObject.optString("playerInfo", "");

        // memberSeq, like the other sequence numbers, defaults to 0 when absent.
        long memberSeq = jsonObject.optLong("memberSeq", 0L);
        String playerImgUrl = jsonObject.optString("playerImgUrl", "");
        String serverID = jsonObject.optString("serverId", "");
        String serverName = jsonObject.optString("serverName", "");
        String memberLevelCd = jsonObject.optString("memberLevelCd", "");

        // Each setter takes one already-read value, and none depends on another, so their order
        // carries no meaning.
        parameter.setUserSeq(userSeq);
        parameter.setPlayerSeq(playerSeq);

        parameter.setGameCode(gameCode);
        parameter.setPlayerId(playerID);
        parameter.setPlayerName(playerName);
        parameter.setGuildId(guildID);
        parameter.setLanguageCd(languageCd);
        parameter.setStatusCd(statusCd);
        parameter.setPlayerInfo(playerInfo);

        parameter.setMemberSeq(memberSeq);
        parameter.setPlayerImgUrl(playerImgUrl);
        parameter.setServerId(serverID);
        parameter.setServerName(serverName);
        parameter.setMemberLevelCd(memberLevelCd);

        return parameter;
    }

    //////////////// Guild 멤버 관련 API ////////////////////
    //게임 내 플레이어 생성
    public void createGamePlayer(ForumPlayerParameter forumPlayerParameter,
                                 final ForumGuild.CreateGamePlayerListener createGamePlayerListener) {

        // Creates the player record for the session's player. playerName, statusCd and
        // characterList are required, while the image URL and info are optional but length-checked
        // when present. characterList is forwarded as one string with no length or format check
        // here.
        if (forumPlayerParameter == null) {
            String errorMsg = "'forumPlayerParameter' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGamePlayerListener.onReceived(result);
            return;
        }

        String playerName = forumPlayerParameter.getPlayerName();
        String statusCd = forumPlayerParameter.getStatusCd();
        String characterList = forumPlayerParameter.getCharacterList();

        // A single combined check covers all three required fields, so the message does not say
        // which one was empty.
        if (TextUtils.isEmpty(playerName) || TextUtils.isEmpty(statusCd) || TextUtils.isEmpty(characterList)) {
            String errorMsg = "'forumPlayerParameter.playerName' or 'forumPlayerParameter.statusCd' or 'forumPlayerParameter.characterList' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGamePlayerListener.onReceived(result);
            return;
        }

        // playerName is bounded by MAX_CHARACTER_NAME_LENGTH, which is 50, so a 51-unit name fails
        // here.
        int playerNameSize = playerName.length();
        if (playerNameSize > MAX_CHARACTER_NAME_LENGTH) {
            String errorMsg = "'playerName' is exceed " + MAX_CHARACTER_NAME_LENGTH + ", size : " + playerNameSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGamePlayerListener.onReceived(result);
            return;
        }

        // Since empty was rejected above and anything longer fails here, statusCd is exactly one
        // unit long from this point on.
        int statusCdSize = statusCd.length();
        if (statusCdSize > MAX_STATUS_CODE_LENGTH) {
            String errorMsg = "'statusCd' is exceed " + MAX_STATUS_CODE_LENGTH + ", size : " + statusCdSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGamePlayerListener.onReceived(result);
            return;
        }

        // Optional field: an empty value skips the length check and is later left out of the
        // request.
        String playerImgUrl = forumPlayerParameter.getPlayerImgUrl();
        if (!TextUtils.isEmpty(playerImgUrl)) {
            int playerImgUrlSize = playerImgUrl.length();
            if (playerImgUrlSize > MAX_PLAYER_IMAGE_URL_LENGTH) {
                String errorMsg = "'playerImgUrl' is exceed " + MAX_PLAYER_IMAGE_URL_LENGTH + ", size : " + playerImgUrlSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createGamePlayerListener.onReceived(result);
                return;
            }
        }

        // playerInfo follows the same optional pattern: an empty value skips both the check and
        // the map entry, and 501 units or more is rejected.
        String playerInfo = forumPlayerParameter.getPlayerInfo();
        if (!TextUtils.isEmpty(playerInfo)) {
            int playerInfoSize = playerInfo.length();
            if (playerInfoSize > MAX_PLAYER_INFO_LENGTH) {
                String errorMsg = "'playerInfo' is exceed " + MAX_PLAYER_INFO_LENGTH + ", size : " + playerInfoSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createGamePlayerListener.onReceived(result);
                return;
            }
        }

        // The player ID comes from the Session singleton at call time, not from the parameter
        // object. It goes to GuildNetwork as its own argument and is not checked for null or
        // length here.
        Session session = Session.getInstance();
        String playerID = session.getPlayerID();

        // Required values are always added, and optional ones only when non-empty.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("playerName", playerName);
        if (!TextUtils.isEmpty(playerImgUrl)) {
            parameter.put("playerImgUrl", playerImgUrl);
        }

        parameter.put("statusCd", statusCd);
        parameter.put("characterList", characterList);

        if (!TextUtils.isEmpty(playerInfo)) {
            parameter.put("playerInfo", playerInfo);
        }

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();

        // A successful creation carries no payload; the listener receives only the result.
        GuildNetwork.createGamePlayer(forumServerURL, playerID, parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.d(TAG, "result : " + response);

                // On transport failure the callback exits before parsing, so the body of a failed
                // call never reaches JSONObject.
                if (!result.isSuccess()) {
                    createGamePlayerListener.onReceived(result);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    // A parsed body with any resultCode other than SUCCESS becomes a 65538 failure
                    // carrying resultMessage.
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        createGamePlayerListener.onReceived(fail);
                        return;
                    }

                    createGamePlayerListener.onReceived(result);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    createGamePlayerListener.onReceived(fail);
                }
            }

        });
    }
    //게임 내 플레이어 업데이트
    public void updateGamePlayer(ForumPlayerParameter forumPlayerParameter,
                                 final ForumGuild.UpdateGamePlayerListener updateGamePlayerListener) {

        // Partial update of the session's player. Every field is optional, and only non-empty ones
        // are checked and sent. A parameter with every field empty passes validation and sends an
        // empty map.
        if (forumPlayerParameter == null) {
            String errorMsg = "'forumPlayerParameter' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            updateGamePlayerListener.onReceived(result);
            return;
        }

        // The name limit here is MAX_PLAYER_NAME_LENGTH, and an empty name is skipped rather than
        // rejected.
        String playerName = forumPlayerParameter.getPlayerName();
        if (!TextUtils.isEmpty(playerName)) {
            int playerNameSize = playerName.length();
            if (playerNameSize > MAX_PLAYER_NAME_LENGTH) {
                String errorMsg = "'playerName' is exceed " + MAX_PLAYER_NAME_LENGTH + ", size : " + playerNameSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGamePlayerListener.onReceived(result);
                return;
            }
        }

        String playerImgUrl = forumPlayerParameter.getPlayerImgUrl();
        if (!TextUtils.isEmpty(playerImgUrl)) {
            int playerImgUrlSize = playerImgUrl.length();
            if (playerImgUrlSize > MAX_PLAYER_IMAGE_URL_LENGTH) {
                String errorMsg = "'playerImgUrl' is exceed " + MAX_PLAYER_IMAGE_URL_LENGTH + ", size : " + playerImgUrlSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGamePlayerListener.onReceived(result);
                return;
            }
        }

        // statusCd is optional on update but is still limited to one unit when given.
        String statusCd = forumPlayerParameter.getStatusCd();
        if (!TextUtils.isEmpty(statusCd)) {
            int statusCdSize = statusCd.length();
            if (statusCdSize > MAX_STATUS_CODE_LENGTH) {
                String errorMsg = "'statusCd' is exceed " + MAX_STATUS_CODE_LENGTH + ", size : " + statusCdSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGamePlayerListener.onReceived(result);
                return;
            }
        }

        String playerInfo = forumPlayerParameter.getPlayerInfo();
        if (!TextUtils.isEmpty(playerInfo)) {
            int playerInfoSize = playerInfo.length();
            if (playerInfoSize > MAX_PLAYER_INFO_LENGTH) {
                String errorMsg = "'playerInfo' is exceed " + MAX_PLAYER_INFO_LENGTH + ", size : " + playerInfoSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGamePlayerListener.onReceived(result);
                return;
            }
        }

        // Keys are put in a fixed sequence, but HashMap does not keep insertion order, so the
        // network layer sees them in hash order.
        Map<String, String> parameter = new HashMap<>();
        if (!TextUtils.isEmpty(playerName)) {
            parameter.put("playerName", playerName);
        }

        if (!TextUtils.isEmpty(playerImgUrl)) {
            parameter.put("playerImgUrl", playerImgUrl);
        }

        if (!TextUtils.isEmpty(playerInfo)) {
            parameter.put("playerInfo", playerInfo);
        }

        if (!TextUtils.isEmpty(statusCd)) {
            parameter.put("statusCd", statusCd);
        }

        // As with creation, the player ID is read from Session when the call is made.
        Session session = Session.getInstance();
        String playerID = session.getPlayerID();

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();

        GuildNetwork.updateGamePlayer(forumServerURL, playerID, parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);
                if (!result.isSuccess()) {
                    updateGamePlayerListener.onReceived(result);
                    return;
                }

                try{
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        updateGamePlayerListener.onReceived(fail);
                        return;
                    }

                    updateGamePlayerListener.onReceived(result);

                } catch (JSONException e) {
                    e.printStackTrace();

                    if( updateGamePlayerListener != null ) {
                        Result fail = new Result(196613, e.getMessage());
                        Log.e(TAG, "'createGamePlayer' function's response Parsing failed");

                        updateGamePlayerListener.onReceived(fail);
                    }
                }
            }
        });
    }
    //게임 내 플레이어 조회
    public void requestGamePlayer(final ForumGuild.RequestGamePlayerListener forumReadGamePlayerListener) {
        // Reads the session player's record, with no input to validate. On every failure the
        // listener receives a fresh empty ForumPlayerParameter instead of null.
        Session session = Session.getInstance();
        String playerID = session.getPlayerID();

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();

        GuildNetwork.requestGamePlayer(forumServerURL, playerID, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);
                // Even a transport failure gives the listener a new, empty ForumPlayerParameter
                // alongside the failed result.
                if (!result.isSuccess()) {
                    forumReadGamePlayerListener.onReceived(result, new ForumPlayerParameter());
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        forumReadGamePlayerListener.onReceived(fail, new ForumPlayerParameter());
                        return;
                    }

                    // optJSONObject returns null when "player" is missing or is not an object.
                    // That case is reported as code 65538 with a fixed message, even though
                    // resultCode was SUCCESS.
                    JSONObject player = jsonObject.optJSONObject("player");
                    if (player == null) {
                        Result fail = new Result(65538, "player is null");
                        forumReadGamePlayerListener.onReceived(fail, new ForumPlayerParameter());

                        return;
                    }

                    // player is non-null on this path, so makePlayer's null branch is not reached
                    // from here.
                    ForumPlayerParameter parameter = makePlayer(player);
                    forumReadGamePlayerListener.onReceived(result, parameter);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    forumReadGamePlayerListener.onReceived(fail, new ForumPlayerParameter());
                }
            }
        });
    }
    // 게임 길드 멤버 생성
    public void createGuildMember(ForumCharacterParameter forumCharacterParameter, int guildMemberCount,
                                  final ForumGuild.CreateGuildMemberListener createGuildMemberListener) {
        // Adds a character to a guild as a member. guildMemberCount is checked first, before the
        // parameter itself: -1 fails here, 0 sends no count, and 7 sends "7". No length limits are
        // applied to any field in this method.
        if (guildMemberCount < 0) {
            String errorMsg = "guildMemberCount is Invalid number(ex. guildMemberCount > 0)" + guildMemberCount;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildMemberListener.onReceived(result);
            return;
        }

        // Required fields are characterId, characterName, guildId and statusCd, each checked on
        // its own so the message names the missing field.
        if (forumCharacterParameter == null) {
            String errorMsg = "'forumCharacterParameter' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildMemberListener.onReceived(result);
            return;
        }

        String characterID = forumCharacterParameter.getCharacterId();
        if (TextUtils.isEmpty(characterID)) {
            String errorMsg = "'characterId' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildMemberListener.onReceived(result);
            return;
        }

        String characterName = forumCharacterParameter.getCharacterName();
        if (TextUtils.isEmpty(characterName)) {
            String errorMsg = "'characterName' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildMemberListener.onReceived(result);
            return;
        }

        String guildID = forumCharacterParameter.getGuildId();
        if (TextUtils.isEmpty(guildID)) {
            String errorMsg = "'guildId' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildMemberListener.onReceived(result);
            return;
        }

        String statusCd = forumCharacterParameter.getStatusCd();
        if (TextUtils.isEmpty(statusCd)) {
            String errorMsg = "'statucCd' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildMemberListener.onReceived(result);
            return;
        }

        // charId, charName, guildId and statusCd are always present in the map. The optional image
        // URL, server ID, server name and info follow only when non-empty.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("charId", forumCharacterParameter.getCharacterId());
        parameter.put("charName", forumCharacterParameter.getCharacterName());
        parameter.put("guildId", forumCharacterParameter.getGuildId());
        parameter.put("statusCd", forumCharacterParameter.getStatusCd());

        if (guildMemberCount > 0) {
            parameter.put("guildMemberCount", String.valueOf(guildMemberCount));
        }
        // Optional character fields are forwarded only when non-empty and, in this method, without
        // length limits.
        if (!TextUtils.isEmpty(forumCharacterParameter.getCharacterImgUrl())) {
            parameter.put("charImgUrl", forumCharacterParameter.getCharacterImgUrl());
        }

        if (!TextUtils.isEmpty(forumCharacterParameter.getServerId())) {
            parameter.put("serverId", forumCharacterParameter.getServerId());
        }

        if (!TextUtils.isEmpty(forumCharacterParameter.getServerName())) {
            parameter.put("serverName", forumCharacterParameter.getServerName());
        }

        if (!TextUtils.isEmpty(forumCharacterParameter.getCharacterInfo())) {
            parameter.put("charInfo", forumCharacterParameter.getCharacterInfo());
        }

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        // guildId appears both in the map and as the separate guild argument GuildNetwork
        // receives.
        GuildNetwork.createGuildMember(forumServerURL, forumCharacterParameter.getGuildId(), parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);

                if (!result.isSuccess()) {
                    createGuildMemberListener.onReceived(result);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        createGuildMemberListener.onReceived(fail);
                        return;
                    }

                    createGuildMemberListener.onReceived(result);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    createGuildMemberListener.onReceived(fail);
                }
            }
        });
    }
    // 게임 길드 멤버 탈퇴
    public void withdrawGuildMember(String guildID, String characterID, int guildMemberCount,
                                    final ForumGuild.WithdrawUserListener withdrawUserListener) {
        // Removes a character from a guild. Both IDs are required and length-limited, and
        // guildMemberCount must not be negative. Unlike creation, the count goes to GuildNetwork
        // as an int even when it is 0, and no parameter map is built.
        if (TextUtils.isEmpty(guildID)) {
            String errorMsg = "'guildId' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            withdrawUserListener.onReceived(result);
            return;
        }

        // guildID must be 1 to 100 units long; 101 units fails here.
        int guildIDSize = guildID.length();
        if (guildIDSize > MAX_GUILD_ID_LENGTH) {
            String errorMsg = "'guildID' is exceed " + MAX_GUILD_ID_LENGTH + ", size : " + guildIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            withdrawUserListener.onReceived(result);
            return;
        }

        if (TextUtils.isEmpty(characterID)) {
            String errorMsg = "'characterId' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            withdrawUserListener.onReceived(result);
            return;
        }

        int characterIDSize = characterID.length();
        if (characterIDSize > MAX_CHARACTER_ID_LENGTH) {
            String errorMsg = "'characterID' is exceed " + MAX_CHARACTER_ID_LENGTH + ", size : " + characterIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            withdrawUserListener.onReceived(result);
            return;
        }

        // The count is checked last, after both IDs, so ID errors are reported first.
        if (guildMemberCount < 0) {
            String errorMsg = "guildMemberCount is Invalid number(ex. guildMemberCount > 0)" + guildMemberCount;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            withdrawUserListener.onReceived(result);
            return;
        }

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        // Both IDs and the count are handed straight to GuildNetwork as separate arguments.
        GuildNetwork.withdrawGuildMember(forumServerURL, guildID, characterID, guildMemberCount, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);
                if (!result.isSuccess()) {
                    withdrawUserListener.onReceived(result);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        withdrawUserListener.onReceived(fail);
                        return;
                    }

                    withdrawUserListener.onReceived(result);
                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    withdrawUserListener.onReceived(fail);
                }
            }
        });
    }

    //////////////// Guild 정보 관련 API ////////////////////
    //게임 길드 존재 여부 확인
    public void isGuild(String guildID, final ForumGuild.CheckGuildExistenceListener isGuildListener) {
        // Asks whether a guild ID exists. Every failure gives the listener false, which is also
        // what a SUCCESS response without an isGuild key produces, so a false answer must be read
        // together with the result.
        if (TextUtils.isEmpty(guildID)) {
            String errorMsg = "'guildID' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            isGuildListener.onReceived(result, DEFAULT_IS_GUILD);
            return;
        }

        int guildIDSize = guildID.length();
        if (guildIDSize > MAX_GUILD_ID_LENGTH) {
            String errorMsg = "'guildID' is exceed " + MAX_GUILD_ID_LENGTH + ", size : " + guildIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            isGuildListener.onReceived(result, DEFAULT_IS_GUILD);
            return;
        }

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        GuildNetwork.isGuild(forumServerURL, guildID, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);
                if (!result.isSuccess()) {
                    isGuildListener.onReceived(result, DEFAULT_IS_GUILD);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        isGuildListener.onReceived(fail, DEFAULT_IS_GUILD);
                        return;
                    }

                    // Missing or non-boolean isGuild yields false while the result stays
                    // successful.
                    boolean isGuild = jsonObject.optBoolean("isGuild", DEFAULT_IS_GUILD);
                    isGuildListener.onReceived(result, isGuild);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    isGuildListener.onReceived(fail, DEFAULT_IS_GUILD);
                }
            }
        });
    }
    //길드 생성
    public void createGuild(ForumGuildParameter guildParameter,
                            final ForumGuild.CreateGuildListener createGuildListener) {
        // Creates a guild. characterId, guildId and guildName are required and length-limited. The
        // mark image URL, description and info are optional and length-limited; guildMembers is
        // optional with no limit; guildMemberCount must be zero or more.
        if (guildParameter == null) {
            String errorMsg = "'forumGuildParameter' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildListener.onReceived(result);
            return;
        }

        String characterID = guildParameter.getCharacterId();
        String guildID = guildParameter.getGuildId();
        String guildName = guildParameter.getGuildName();

        if (TextUtils.isEmpty(characterID) || TextUtils.isEmpty(guildID) || TextUtils.isEmpty(guildName)) {
            String errorMsg = "'forumGuildParameter.characterID' or 'forumGuildParameter.guildID' or 'forumGuildParameter.guildName' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildListener.onReceived(result);
            return;
        }

        // Required fields are measured only after the combined empty check, so length() is never
        // called on null.
        int characterIDSize = characterID.length();
        if (characterIDSize > MAX_CHARACTER_ID_LENGTH) {
            String errorMsg = "'characterID' is exceed " + MAX_CHARACTER_ID_LENGTH + ", size : " + characterIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildListener.onReceived(result);
            return;
        }

        int guildIDSize = guildID.length();
        if (guildIDSize > MAX_GUILD_ID_LENGTH) {
            String errorMsg = "'guildID' is exceed " + MAX_GUILD_ID_LENGTH + ", size : " + guildIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildListener.onReceived(result);
            return;
        }

        // guildName allows 50 units, so a 51-unit name fails here.
        int guildNameSize = guildName.length();
        if (guildNameSize > MAX_GUILD_NAME_LENGTH) {
            String errorMsg = "'guildName' is exceed " + MAX_GUILD_NAME_LENGTH + ", size : " + guildNameSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildListener.onReceived(result);
            return;
        }

        String guildMarkImgUrl = guildParameter.getGuildMarkImgUrl();
        // Optional lengths count null as 0, so the check cannot throw. An empty string also
        // measures 0 and passes, and is then dropped by the isEmpty guards below.
        int guildMarkImgUrlSize = guildMarkImgUrl == null ? 0 : guildMarkImgUrl.length();
        if (guildMarkImgUrlSize > MAX_GUILD_MARK_IMAGE_URL_LENGTH) {
            String errorMsg = "'guildMarkImgUrl' is exceed " + MAX_GUILD_MARK_IMAGE_URL_LENGTH + ", size : " + guildMarkImgUrlSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildListener.onReceived(result);
            return;
        }

        String guildDescription = guildParameter.getGuildDescription();
        int guildDescriptionSize = guildDescription == null ? 0 : guildDescription.length();
        if (guildDescriptionSize > MAX_GUILD_DESCRIPTION_LENGTH) {
            String errorMsg = "'guildDescription' is exceed " + MAX_GUILD_DESCRIPTION_LENGTH + ", size : " + guildDescriptionSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildListener.onReceived(result);
            return;
        }

        String guildInfo = guildParameter.getGuildInfo();
        int guildInfoSize = guildInfo == null ? 0 : guildInfo.length();
        if (guildInfoSize > MAX_GUILD_INFO_LENGTH) {
            String errorMsg = "'guildInfo' is exceed " + MAX_GUILD_INFO_LENGTH + ", size : " + guildInfoSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildListener.onReceived(result);
            return;
        }

        // guildMembers is forwarded as a single string, and its contents are not inspected here.
        String guildMembers = guildParameter.getGuildMembers();
        int guildMemberCount = guildParameter.getGuildMemberCount();
        // A negative count is refused. This check runs after all the string checks, so string
        // errors are reported first.
        if (guildMemberCount < 0) {
            String errorMsg = "guildMemberCount is Invalid number(ex. guildMemberCount > 0)" + guildMemberCount;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGuildListener.onReceived(result);
            return;
        }

        // Besides the optional fields, the map receives region when the session has one, then
        // languageCd and the three required values on every call.
        Map<String, String> parameter = new HashMap<>();

        // Unlike isNews, region is added for every guild creation whenever the session has a
        // non-empty one.
        String region = com.zalvovan.core.SessionImpl.getInstance().getRegion();
        if (!TextUtils.isEmpty(region)) {
            parameter.put("region", region);
        }

        // The language code is the device's default locale in Locale.toString form, language and
        // country joined by an underscore such as "en_US" or "ko_KR". A locale with no country
        // gives just "en".
        Locale locale = Locale.getDefault();
        String languageCd = locale.toString();
        parameter.put("languageCd", languageCd);

        parameter.put("charId", characterID);
        parameter.put("guildId", guildID);
        parameter.put("guildName", guildName);

        // A positive count is sent as decimal text, and zero leaves the key out.
        if (guildMemberCount > 0) {
            parameter.put("guildMemberCount", String.valueOf(guildMemberCount));
        }
        if (!TextUtils.isEmpty(guildMarkImgUrl))
            parameter.put("guildMarkImgUrl", guildMarkImgUrl);
        if (!TextUtils.isEmpty(guildDescription))
            parameter.put("guildDescription", guildDescription);
        if (!TextUtils.isEmpty(guildInfo))
            parameter.put("guildInfo", guildInfo);
        if (!TextUtils.isEmpty(guildMembers))
            parameter.put("guildMembers", guildMembers);

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        // No guild ID is passed separately; everything the creation needs travels in the map.
        GuildNetwork.createGuild(forumServerURL, parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);

                if (!result.isSuccess()) {
                    createGuildListener.onReceived(result);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        createGuildListener.onReceived(fail);
                        return;
                    }

                    createGuildListener.onReceived(result);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    createGuildListener.onReceived(fail);
                }
            }
        });
    }
    //길드 업데이트
    public void updateGuild(ForumGuildParameter forumGuildParameter,
                            final ForumGuild.UpdateGuildInfoListener updateGuildInfoListener) {
        // Updates a guild's fields. characterId and guildId are required, and every other field is
        // optional, checked for length only when non-empty and sent only when non-empty. guildId
        // selects the guild through its own GuildNetwork argument, while charId travels in the
        // map.
        if (forumGuildParameter == null) {
            String errorMsg = "'forumGuildParameter' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            updateGuildInfoListener.onReceived(result);
            return;
        }

        // The count is validated before the required IDs, so a negative count is reported even
        // when the IDs are missing.
        int guildMemberCount = forumGuildParameter.getGuildMemberCount();
        if (guildMemberCount < 0) {
            String errorMsg = "guildMemberCount is Invalid number(ex. guildMemberCount > 0)" + guildMemberCount;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            updateGuildInfoListener.onReceived(result);
            return;
        }

        String characterID = forumGuildParameter.getCharacterId();
        String guildID = forumGuildParameter.getGuildId();

        // characterID and guildID are required together, and either one empty fails with one
        // combined message.
        if (TextUtils.isEmpty(characterID) || TextUtils.isEmpty(guildID)) {
            String errorMsg = "'forumGuildParameter.characterID' or 'forumGuildParameter.guildID' is null";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            updateGuildInfoListener.onReceived(result);
            return;
        }

        int characterIDSize = characterID.length();
        if (characterIDSize > MAX_CHARACTER_ID_LENGTH) {
            String errorMsg = "'characterID' is exceed " + MAX_CHARACTER_ID_LENGTH + ", size : " + characterIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            updateGuildInfoListener.onReceived(result);
            return;
        }

        int guildIDSize = guildID.length();
        if (guildIDSize > MAX_GUILD_ID_LENGTH) {
            String errorMsg = "'guildID' is exceed " + MAX_GUILD_ID_LENGTH + ", size : " + guildIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            updateGuildInfoListener.onReceived(result);
            return;
        }

        // Optional name: an empty one skips validation and is not sent, 1 to 50 units is sent, and
        // 51 or more fails.
        String guildName = forumGuildParameter.getGuildName();
        if (!TextUtils.isEmpty(guildName)) {
            int guildNameSize = guildName.length();
            if (guildNameSize > MAX_GUILD_NAME_LENGTH) {
                String errorMsg = "'guildName' is exceed " + MAX_GUILD_NAME_LENGTH + ", size : " + guildNameSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGuildInfoListener.onReceived(result);
                return;
            }
        }

        String guildMarkImgUrl = forumGuildParameter.getGuildMarkImgUrl();
        if (!TextUtils.isEmpty(guildMarkImgUrl)) {
            int guildMarkImgUrlSize = guildMarkImgUrl.length();
            if (guildMarkImgUrlSize > MAX_GUILD_MARK_IMAGE_URL_LENGTH) {
                String errorMsg = "'guildMarkImgUrl' is exceed " + MAX_GUILD_MARK_IMAGE_URL_LENGTH + ", size : " + guildMarkImgUrlSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGuildInfoListener.onReceived(result);
                return;
            }
        }

        String guildDescription = forumGuildParameter.getGuildDescription();
        if (!TextUtils.isEmpty(guildDescription)) {
            int guildDescriptionSize = guildDescription.length();
            if (guildDescriptionSize > MAX_GUILD_DESCRIPTION_LENGTH) {
                String errorMsg = "'guildDescription' is exceed " + MAX_GUILD_DESCRIPTION_LENGTH + ", size : " + guildDescriptionSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGuildInfoListener.onReceived(result);
                return;
            }
        }

        String guildInfo = forumGuildParameter.getGuildInfo();
        if (!TextUtils.isEmpty(guildInfo)) {
            int guildInfoSize = guildInfo.length();
            if (guildInfoSize > MAX_GUILD_INFO_LENGTH) {
                String errorMsg = "'guildInfo' is exceed " + MAX_GUILD_INFO_LENGTH + ", size : " + guildInfoSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGuildInfoListener.onReceived(result);
                return;
            }
        }

        // The manager ID is limited to 50 units, stricter than the 100 allowed for characterId,
        // and is sent under the key managerCharId.
        String managerCharacterID = forumGuildParameter.getManagerCharacterId();
        if (!TextUtils.isEmpty(managerCharacterID)) {
            int managerCharacterIDSize = managerCharacterID.length();
            if (managerCharacterIDSize > MAX_MANAGER_CHARACTER_ID_LENGTH) {
                String errorMsg = "'managerCharacterID' is exceed " + MAX_MANAGER_CHARACTER_ID_LENGTH + ", size : " + managerCharacterIDSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGuildInfoListener.onReceived(result);
                return;
            }
        }

        // charId is always present; the remaining keys appear only when their value is non-empty.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("charId", characterID);

        if (!TextUtils.isEmpty(guildName))
            parameter.put("guildName", guildName);
        if (!TextUtils.isEmpty(guildMarkImgUrl))
            parameter.put("guildMarkImgUrl", guildMarkImgUrl);
        if (!TextUtils.isEmpty(guildDescription))
            parameter.put("guildDescription", guildDescription);

        if (!TextUtils.isEmpty(guildInfo))
            parameter.put("guildInfo", guildInfo);
        if (!TextUtils.isEmpty(managerCharacterID))
            parameter.put("managerCharId", managerCharacterID);

        // As in createGuild, zero means no count is sent.
        if (guildMemberCount > 0) {
            parameter.put("guildMemberCount", String.valueOf(guildMemberCount));
        }

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        // guildID selects the guild through its own argument and is not placed in the map.
        GuildNetwork.updateGuild(forumServerURL, guildID, parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);

                if (!result.isSuccess()) {
                    updateGuildInfoListener.onReceived(result);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        updateGuildInfoListener.onReceived(fail);
                        return;
                    }

                    updateGuildInfoListener.onReceived(result);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    updateGuildInfoListener.onReceived(fail);
                }
            }
        });
    }
    //길드 종료
    public void closeGuild(String guildID, String characterID, final ForumGuild.CloseGuildListener closeGuildListener) {
        // Closes a guild for a character. Both IDs are required and limited to 100 units each.
        if (TextUtils.isEmpty(guildID)) {
            String errorMsg = "'guildId' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            closeGuildListener.onReceived(result);
            return;
        }

        int guildIDSize = guildID.length();
        if (guildIDSize > MAX_GUILD_ID_LENGTH) {
            String errorMsg = "'guildID' is exceed " + MAX_GUILD_ID_LENGTH + ", size : " + guildIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            closeGuildListener.onReceived(result);
            return;
        }

        // characterID is checked only after guildID has passed both of its checks.
        if (TextUtils.isEmpty(characterID)) {
            String errorMsg = "'characterId' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            closeGuildListener.onReceived(result);
            return;
        }

        int characterIDSize = characterID.length();
        if (characterIDSize > MAX_CHARACTER_ID_LENGTH) {
            String errorMsg = "'characterId' is exceed " + MAX_CHARACTER_ID_LENGTH + ", size : " + characterIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            closeGuildListener.onReceived(result);
            return;
        }

        Map<String, String> parameter = new HashMap<>();
        parameter.put("charId", characterID);

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        // Both IDs are given directly to GuildNetwork as separate arguments.
        GuildNetwork.closeGuild(forumServerURL, guildID, characterID, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);

                if (!result.isSuccess()) {
                    closeGuildListener.onReceived(result);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        closeGuildListener.onReceived(fail);
                        return;
                    }

                    closeGuildListener.onReceived(result);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    closeGuildListener.onReceived(fail);
                }
            }

        });
    }

    //////////////// Guild 캐릭터 관련 API ////////////////////
    //게임 캐릭터 생성
    public void createGameCharacter(ForumCharacterParameter forumCharacterParameter, final ForumGuild.CreateGameCharacterListener createGameCharacterListener) {
        // Registers a game character. ID, name and status are required; image URL, server ID,
        // server name, info and guild ID are optional. Limits on present values are: ID 100, name
        // 50, status 1, image URL 200, server ID 50, server name 50, info 500 and guild ID 100.
        if (forumCharacterParameter == null) {
            String errorMsg = "'forumCharacterParameter' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGameCharacterListener.onReceived(result);
            return;
        }

        String characterID = forumCharacterParameter.getCharacterId();
        String characterName = forumCharacterParameter.getCharacterName();
        String statusCd = forumCharacterParameter.getStatusCd();

        // One combined check covers the three required fields before any of them is measured.
        if (TextUtils.isEmpty(characterID) || TextUtils.isEmpty(characterName) || TextUtils.isEmpty(statusCd)) {
            String errorMsg = "'forumGuildParameter.characterID' or 'forumGuildParameter.characterName' or 'forumGuildParameter.statusCd' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGameCharacterListener.onReceived(result);
            return;
        }

        int characterIDSize = characterID.length();
        if (characterIDSize > MAX_CHARACTER_ID_LENGTH) {
            String errorMsg = "'characterID' is exceed " + MAX_CHARACTER_ID_LENGTH + ", size : " + characterIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGameCharacterListener.onReceived(result);
            return;
        }

        int characterNameSize = characterName.length();
        if (characterNameSize > MAX_CHARACTER_NAME_LENGTH) {
            String errorMsg = "'characterName' is exceed " + MAX_CHARACTER_NAME_LENGTH + ", size : " + characterNameSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGameCharacterListener.onReceived(result);
            return;
        }

        // Status must be exactly one unit long here, since empty was rejected by the combined
        // check.
        int statusCdSize = statusCd.length();
        if (statusCdSize > MAX_STATUS_CODE_LENGTH) {
            String errorMsg = "'statusCd' is exceed " + MAX_STATUS_CODE_LENGTH + ", size : " + statusCdSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            createGameCharacterListener.onReceived(result);
            return;
        }

        // Optional character field: it is measured only when non-empty, and a null or empty value
        // is skipped and not sent.
        String characterImgUrl = forumCharacterParameter.getCharacterImgUrl();
        if (!TextUtils.isEmpty(characterImgUrl)) {
            int characterImgUrlSize = characterImgUrl.length();
            if (characterImgUrlSize > MAX_CHARACTER_IMAGE_URL_LENGTH) {
                String errorMsg = "'characterImageUrl' is exceed " + MAX_CHARACTER_IMAGE_URL_LENGTH + ", size : " + characterImgUrlSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createGameCharacterListener.onReceived(result);
                return;
            }
        }

        String serverID = forumCharacterParameter.getServerId();
        if (!TextUtils.isEmpty(serverID)) {
            int serverIDSize = serverID.length();
            if (serverIDSize > MAX_SERVER_ID_LENGTH) {
                String errorMsg = "'serverID' is exceed " + MAX_SERVER_ID_LENGTH + ", size : " + serverIDSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createGameCharacterListener.onReceived(result);
                return;
            }
        }
        String serverName = forumCharacterParameter.getServerName();
        if (!TextUtils.isEmpty(serverName)) {
            int serverNameSize = serverName.length();
            if (serverNameSize > MAX_SERVER_NAME_LENGTH) {
                String errorMsg = "'serverName' is exceed " + MAX_SERVER_NAME_LENGTH + ", size : " + serverNameSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createGameCharacterListener.onReceived(result);
                return;
            }
        }

        String characterInfo = forumCharacterParameter.getCharacterInfo();
        if (!TextUtils.isEmpty(characterInfo)) {
            int characterInfoSize = characterInfo.length();
            if (characterInfoSize > MAX_CHARACTER_INFO_LENGTH) {
                String errorMsg = "'characterInfo' is exceed " + MAX_CHARACTER_INFO_LENGTH + ", size : " + characterInfoSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createGameCharacterListener.onReceived(result);
                return;
            }
        }

        // guildID is optional for a character; when given, it is limited to 100 units and sent
        // under the key guildId.
        String guildID = forumCharacterParameter.getGuildId();
        if (!TextUtils.isEmpty(guildID)) {
            int guildIDSize = guildID.length();
            if (guildIDSize > MAX_GUILD_ID_LENGTH) {
                String errorMsg = "'guildID' is exceed " + MAX_GUILD_ID_LENGTH + ", size : " + guildIDSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                createGameCharacterListener.onReceived(result);
                return;
            }
        }

        // Every value, required or optional, goes in the map, and GuildNetwork gets no separate ID
        // argument for this request.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("charId", characterID);
        parameter.put("charName", characterName);
        parameter.put("statusCd", statusCd);

        if (!TextUtils.isEmpty(characterImgUrl))
            parameter.put("charImgUrl", characterImgUrl);
        if (!TextUtils.isEmpty(serverID))
            parameter.put("serverId", serverID);
        if (!TextUtils.isEmpty(serverName))
            parameter.put("serverName", serverName);
        if (!TextUtils.isEmpty(characterInfo))
            parameter.put("charInfo", characterInfo);
        if (!TextUtils.isEmpty(guildID))
            parameter.put("guildId", guildID);

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();

        GuildNetwork.createGameCharacter(forumServerURL, parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);

                if (!result.isSuccess()) {
                    createGameCharacterListener.onReceived(result);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        createGameCharacterListener.onReceived(fail);
                        return;
                    }

                    createGameCharacterListener.onReceived(result);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    createGameCharacterListener.onReceived(fail);
                }
            }
        });
    }

    //게임 캐릭터 업데이트
    public void updateGameCharacter(ForumCharacterParameter forumCharacterParameter,
                                    final ForumGuild.UpdateGameCharacterListener updateGameCharacterListener) {
        // Updates a character. Only characterId is required; it selects the character through its
        // own argument and is not placed in the map. The other fields are optional, sent only when
        // non-empty, and held to the same limits as in createGameCharacter.
        if (forumCharacterParameter == null) {
            String errorMsg = "'forumCharacterParameter' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            updateGameCharacterListener.onReceived(result);
            return;
        }

        // characterID must be 1 to 100 units long, the only mandatory value for an update.
        String characterID = forumCharacterParameter.getCharacterId();
        if (TextUtils.isEmpty(characterID)) {
            String errorMsg = "'forumGuildParameter.characterID' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            updateGameCharacterListener.onReceived(result);
            return;
        }

        int characterIDSize = characterID.length();
        if (characterIDSize > MAX_CHARACTER_ID_LENGTH) {
            String errorMsg = "'characterID' is exceed " + MAX_CHARACTER_ID_LENGTH + ", size : " + characterIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            updateGameCharacterListener.onReceived(result);
            return;
        }

        String characterName = forumCharacterParameter.getCharacterName();
        if (!TextUtils.isEmpty(characterName)) {
            int characterNameSize = characterName.length();
            if (characterNameSize > MAX_CHARACTER_NAME_LENGTH) {
                String errorMsg = "'characterName' is exceed " + MAX_CHARACTER_NAME_LENGTH + ", size : " + characterNameSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGameCharacterListener.onReceived(result);
                return;
            }
        }

        String statusCd = forumCharacterParameter.getStatusCd();
        if (!TextUtils.isEmpty(statusCd)) {
            int statusCdSize = statusCd.length();
            if (statusCdSize > MAX_STATUS_CODE_LENGTH) {
                String errorMsg = "'statusCd' is exceed " + MAX_STATUS_CODE_LENGTH + ", size : " + statusCdSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGameCharacterListener.onReceived(result);
                return;
            }
        }

        String characterImgUrl = forumCharacterParameter.getCharacterImgUrl();
        if (!TextUtils.isEmpty(characterImgUrl)) {
            int characterImgUrlSize = characterImgUrl.length();
            if (characterImgUrlSize > MAX_CHARACTER_IMAGE_URL_LENGTH) {
                String errorMsg = "'characterImageUrl' is exceed " + MAX_CHARACTER_IMAGE_URL_LENGTH + ", size : " + characterImgUrlSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGameCharacterListener.onReceived(result);
                return;
            }
        }

        String serverID = forumCharacterParameter.getServerId();
        if (!TextUtils.isEmpty(serverID)) {
            int serverIDSize = serverID.length();
            if (serverIDSize > MAX_SERVER_ID_LENGTH) {
                String errorMsg = "'serverID' is exceed " + MAX_SERVER_ID_LENGTH + ", size : " + serverIDSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGameCharacterListener.onReceived(result);
                return;
            }
        }

        String serverName = forumCharacterParameter.getServerName();
        if (!TextUtils.isEmpty(serverName)) {
            int serverNameSize = serverName.length();
            if (serverNameSize > MAX_SERVER_NAME_LENGTH) {
                String errorMsg = "'serverName' is exceed " + MAX_SERVER_NAME_LENGTH + ", size : " + serverNameSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGameCharacterListener.onReceived(result);
                return;
            }
        }

        String characterInfo = forumCharacterParameter.getCharacterInfo();
        if (!TextUtils.isEmpty(characterInfo)) {
            int characterInfoSize = characterInfo.length();
            if (characterInfoSize > MAX_CHARACTER_INFO_LENGTH) {
                String errorMsg = "'characterInfo' is exceed " + MAX_CHARACTER_INFO_LENGTH + ", size : " + characterInfoSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGameCharacterListener.onReceived(result);
                return;
            }
        }

        // guildID is optional on update, and an empty value leaves the key out.
        String guildID = forumCharacterParameter.getGuildId();
        if (!TextUtils.isEmpty(guildID)) {
            int guildIDSize = guildID.length();
            if (guildIDSize > MAX_GUILD_ID_LENGTH) {
                String errorMsg = "'guildID' is exceed " + MAX_GUILD_ID_LENGTH + ", size : " + guildIDSize;
                Log.e(TAG, errorMsg);

                Result result = new Result(196610, errorMsg);
                updateGameCharacterListener.onReceived(result);
                return;
            }
        }

        // A call with only characterId set sends an empty map.
        Map<String, String> parameter = new HashMap<>();
        if (!TextUtils.isEmpty(characterName))
            parameter.put("charName", characterName);

        if (!TextUtils.isEmpty(characterImgUrl))
            parameter.put("charImgUrl", characterImgUrl);

        if (!TextUtils.isEmpty(statusCd))
            parameter.put("statusCd", statusCd);

        if (!TextUtils.isEmpty(serverID))
            parameter.put("serverId", serverID);
        if (!TextUtils.isEmpty(serverName))
            parameter.put("serverName", serverName);

        if (!TextUtils.isEmpty(characterInfo))
            parameter.put("charInfo", characterInfo);
        if (!TextUtils.isEmpty(guildID))
            parameter.put("guildId", guildID);

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        // characterID selects the record through its own argument to GuildNetwork.
        GuildNetwork.updateGameCharacter(forumServerURL, characterID, parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);
                if (!result.isSuccess()) {
                    updateGameCharacterListener.onReceived(result);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        updateGameCharacterListener.onReceived(fail);
                        return;
                    }

                    updateGameCharacterListener.onReceived(result);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    updateGameCharacterListener.onReceived(fail);
                }
            }
        });
    }

    //게임 캐릭터 삭제
    public void deleteGameCharacter(String characterID,
                                    final ForumGuild.DeleteGameCharacterListener deleteGameCharacterListener) {
        // Deletes a character by ID after the empty and 100-unit checks; the request carries no
        // other data.
        if (TextUtils.isEmpty(characterID)) {
            String errorMsg = "'characterID' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            deleteGameCharacterListener.onReceived(result);
            return;
        }

        int characterIDSize = characterID.length();
        if (characterIDSize > MAX_CHARACTER_ID_LENGTH) {
            String errorMsg = "'characterID' is exceed " + MAX_CHARACTER_ID_LENGTH + ", size : " + characterIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            deleteGameCharacterListener.onReceived(result);
            return;
        }

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        // A successful delete reports only the result, with no payload.
        GuildNetwork.deleteGameCharacter(forumServerURL, characterID, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);
                if (!result.isSuccess()) {
                    deleteGameCharacterListener.onReceived(result);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        deleteGameCharacterListener.onReceived(fail);
                        return;
                    }

                    deleteGameCharacterListener.onReceived(result);

                } catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    deleteGameCharacterListener.onReceived(fail);
                }
            }

        });
    }
    //게임 캐릭터 조회
    public void requestGameCharacter(String characterID,
                                     final ForumGuild.RequestGameCharacterListener forumReadGameCharacterListener) {
        // Fetches one character. Every failure, including a validation failure, hands the listener
        // a new empty ForumCharacterParameter rather than null.
        if (TextUtils.isEmpty(characterID)) {
            String errorMsg = "'characterID' is null or empty";
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            forumReadGameCharacterListener.onReceived(result, new ForumCharacterParameter());
            return;
        }

        int characterIDSize = characterID.length();
        if (characterIDSize > MAX_CHARACTER_ID_LENGTH) {
            String errorMsg = "'characterID' is exceed " + MAX_CHARACTER_ID_LENGTH + ", size : " + characterIDSize;
            Log.e(TAG, errorMsg);

            Result result = new Result(196610, errorMsg);
            forumReadGameCharacterListener.onReceived(result, new ForumCharacterParameter());
            return;
        }

        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        GuildNetwork.requestGameCharacter(forumServerURL, characterID, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);
                if (!result.isSuccess()) {
                    forumReadGameCharacterListener.onReceived(result, new ForumCharacterParameter());
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);

                        forumReadGameCharacterListener.onReceived(fail, new ForumCharacterParameter());
                        return;
                    }

                    // A missing or non-object "character" is turned into a 65538 failure even
                    // after SUCCESS.
                    JSONObject character = jsonObject.optJSONObject("character");
                    if (character == null) {
                        Result fail = new Result(65538, "character is null");
                        forumReadGameCharacterListener.onReceived(fail, new ForumCharacterParameter());

                        return;
                    }

                    long charSeq =  character.optLong("charSeq", 0L);
                    long playerSeq =  character.optLong("playerSeq", 0L);

                    // String fields default to "" when absent from the character object.
                    String charID =  character.optString("charId", "");
                    String charName =  character.optString("charName", "");
                    String charImgUrl =  character.optString("charImgUrl", "");
                    String serverId =  character.optString("serverId", "");
                    String serverName =  character.optString("serverName", "");
                    String charInfo =  character.optString("charInfo", "");
                    String guildId =  character.optString("guildId", "");
                    String statusCd =  character.optString("statusCd", "");

                    long userSeq =  character.optLong("userSeq", 0L);

                    long memberSeq =  character.optLong("memberSeq", 0L);
                    boolean staff =  character.optBoolean("staff", false);

                    // The result object is filled with the character's ID, name, image URL, server
                    // ID and name, info, guild ID and status.
                    ForumCharacterParameter parameter = new ForumCharacterParameter();
                    parameter.setCharacterId(charID);
                    parameter.setCharacterName(charName);
                    parameter.setCharacterImgUrl(charImgUrl);

                    parameter.setServerId(serverId);
                    parameter.setServerName(serverName);
                    parameter.setCharacterInfo(charInfo);
                    parameter.setGuildId(guildId);

                    parameter.setStatusCd(statusCd);
                    forumReadGameCharacterListener.onReceived(result, parameter);

                } catch (JSONException e) {
                    e.printStackTrace();

                    // A parse failure also yields an empty parameter, with code 196613.
                    Result fail = new Result(196613, e.getMessage());
                    forumReadGameCharacterListener.onReceived(fail, new ForumCharacterParameter());
                }
            }
        });
    }

    ////////////////////// official Cafe //////////////////
    public void officialCafeId( final ForumGuild.OfficialCafeIdListener cafeIdListener ) {
        // Fetches the official cafe ID. It takes no input, so there is no validation step and
        // every outcome arrives through onReceive.
        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        String forumServerURL = configurationImpl.getForumServerURL();
        GuildNetwork.officialCafeId(forumServerURL, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {

                Log.d(TAG, "result : " + response);
                // The cafe ID slot is "" on every failure path.
                if (!result.isSuccess()) {
                    cafeIdListener.onReceived(result, "" );
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    if (!resultCode.equalsIgnoreCase(SUCCESS)) {
                        String resultMessage = jsonObject.optString("resultMessage");
                        Result fail = new Result(65538, resultMessage);
                        cafeIdListener.onReceived(fail, "");
                        return;
                    }

                    // A SUCCESS response without cafeId also yields "", this time with a
                    // successful result.
                    String cafeId = jsonObject.optString("cafeId", "");
                    cafeIdListener.onReceived(result, cafeId );

                }catch (JSONException e) {
                    e.printStackTrace();

                    Result fail = new Result(196613, e.getMessage());
                    cafeIdListener.onReceived(fail, "" );
                }
            }
        });
    }

}
