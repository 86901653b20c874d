/*
 * Holds one forum player's profile values and converts them to and from org.json objects. Both
 * constructors give the same starting values: -1 for the three numeric fields, "Y" for statusCd
 * and an empty string for every other field. The JSON constructor reads each field from the key of
 * the same name and falls back to that starting value when the key is absent. toJSONObject writes
 * those same key names, so its output can be passed back into the JSON constructor; a string field
 * set to null through its setter is left out and comes back as its starting value.
 */
package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumPlayerParameter {

    /**
     * Holds -1 until a value is given, as do playerSeq and memberSeq; toJSONObject writes -1 as it
     * is rather than skipping it.
     */
    long        userSeq;        // Userkey
    long        playerSeq;
    String      gameCode;       // 게임 코드
    String      playerId;
    String      playerName;     // 플레이어 name
    String      guildId;
    String      languageCd;     // 언어 구분 코드
    String      statusCd;       // 사용 상태
    String      playerInfo;     // 캐릭터 정보등 플레이어 정보를 기재
    long        memberSeq;      // 회원 key 번호
    String      playerImgUrl;   // 플레이어 이미지 url
    String      serverId;       // 서버ID
    String      serverName;     // 서버명

    String      memberLevelCd;  // 회원 계급 코드

    String      characterList; // 회원이생성한 캐릭정보

    /**
     * Builds an empty parameter with the same values the JSON constructor uses for absent keys.
     */
    public ForumPlayerParameter() {
        userSeq        = -1;
        playerSeq      = -1;
        gameCode       = "";
        playerId       = "";
        playerName     = "";
        guildId        = "";
        languageCd     = "";
        // statusCd is the only string field whose starting value is not empty, so a new object, or
        // one built from JSON without this key, starts with "Y".
        statusCd       = "Y";
        playerInfo     = "";
        memberSeq      = -1;
        playerImgUrl   = "";
        serverId       = "";
        serverName     = "";
        memberLevelCd  = "";
        characterList     = "";
    }

    /**
     * A null argument is accepted and gives the same result as the no-argument constructor.
     */
    public ForumPlayerParameter(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optLong returns the number stored under the key, or the given fallback when the key
            // is missing; for example {"userSeq": 42} gives 42 and {} gives -1.
            userSeq        = jsonObject.optLong("userSeq", -1);
            playerSeq      = jsonObject.optLong("playerSeq", -1);
            gameCode       = jsonObject.optString("gameCode", "");
            playerId       = jsonObject.optString("playerId", "");
            playerName     = jsonObject.optString("playerName", "");
            guildId        = jsonObject.optString("guildId", "");
            languageCd     = jsonObject.optString("languageCd", "");
            statusCd       = jsonObject.optString("statusCd", "Y");
            playerInfo     = jsonObject.optString("playerInfo", "");
            memberSeq      = jsonObject.optLong("memberSeq", -1);
            playerImgUrl   = jsonObject.optString("playerImgUrl", "");
            serverId       = jsonObject.optString("serverId", "");
            serverName     = jsonObject.optString("serverName", "");
            memberLevelCd  = jsonObject.optString("memberLevelCd", "");
            characterList  = jsonObject.optString("characterList", "");
        } else {
            userSeq        = -1;
            playerSeq      = -1;
            gameCode       = "";
            playerId       = "";
            playerName     = "";
            guildId        = "";
            languageCd     = "";
            statusCd       = "Y";
            playerInfo     = "";
            memberSeq      = -1;
            playerImgUrl   = "";
            serverId       = "";
            serverName     = "";
            memberLevelCd  = "";
            characterList  = "";
        }
    }

    public String getCharacterList() {
        return characterList;
    }

    /**
     * Setters store whatever they are given, including null; toJSONObject then omits that key
     * instead of writing a null value.
     */
    public void setCharacterList(String characterList) {
        this.characterList = characterList;
    }

    public long getUserSeq() {
        return userSeq;
    }

    public void setUserSeq(long userSeq) {
        this.userSeq = userSeq;
    }

    public long getPlayerSeq() {
        return playerSeq;
    }

    public void setPlayerSeq(long playerSeq) {
        this.playerSeq = playerSeq;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getGuildId() {
        return guildId;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public String getLanguageCd() {
        return languageCd;
    }

    public void setLanguageCd(String languageCd) {
        this.languageCd = languageCd;
    }

    public String getStatusCd() {
        return statusCd;
    }

    public void setStatusCd(String statusCd) {
        this.statusCd = statusCd;
    }

    public String getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayerInfo(String playerInfo) {
        this.playerInfo = playerInfo;
    }

    public long getMemberSeq() {
        return memberSeq;
    }

    public void setMemberSeq(long memberSeq) {
        this.memberSeq = memberSeq;
    }

    public String getPlayerImgUrl() {
        return playerImgUrl;
    }

    public void setPlayerImgUrl(String playerImgUrl) {
        this.playerImgUrl = playerImgUrl;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getMemberLevelCd() {
        return memberLevelCd;
    }

    public void setMemberLevelCd(String memberLevelCd) {
        this.memberLevelCd = memberLevelCd;
    }

    /**
     * Strings appear in single quotes and numbers bare, so an empty string shows as '' and a null
     * field shows as 'null'.
     */
    @Override
    public String toString() {
        return "ForumPlayerParameter{" +
                "userSeq=" + userSeq +
                ", playerSeq=" + playerSeq +
                ", gameCode='" + gameCode + '\'' +
                ", playerId='" + playerId + '\'' +
                ", playerName='" + playerName + '\'' +
                ", guildId='" + guildId + '\'' +
                ", languageCd='" + languageCd + '\'' +
                ", statusCd='" + statusCd + '\'' +
                ", playerInfo='" + playerInfo + '\'' +
                ", memberSeq=" + memberSeq +
                ", playerImgUrl='" + playerImgUrl + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", memberLevelCd='" + memberLevelCd + '\'' +
                ", characterList='" + characterList + '\'' +
                '}';
    }

    /**
     * Builds a new object on every call; nothing is cached, so later setter calls are reflected in
     * the next call.
     */
    public JSONObject toJSONObject () {
        JSONObject jsonObject = new JSONObject();
        try {
            // The three numeric keys are always written, because a long field cannot be null.
            jsonObject.put("userSeq", userSeq);
            jsonObject.put("playerSeq", playerSeq);
            jsonObject.put("memberSeq", memberSeq);

            // Each string is written only when non-null; for example, after setGameCode(null) the
            // result has no "gameCode" key, and reading it back gives "".
            if ( gameCode != null ) {
                jsonObject.put("gameCode", gameCode);
            }

            if ( playerId != null ) {
                jsonObject.put("playerId", playerId);
            }

            if (playerName != null) {
                jsonObject.put("playerName", playerName);
            }

            if (guildId != null) {
                jsonObject.put("guildId", guildId);
            }

            if (languageCd != null) {
                jsonObject.put("languageCd", languageCd);
            }

            if (statusCd != null) {
                jsonObject.put("statusCd", statusCd);
            }

            if (playerInfo != null) {
                jsonObject.put("playerInfo", playerInfo);
            }

            if (playerImgUrl != null) {
                jsonObject.put("playerImgUrl", playerImgUrl);
            }

            if (serverId != null) {
                jsonObject.put("serverId", serverId);
            }

            if (serverName != null) {
                jsonObject.put("serverName", serverName);
            }

            if (memberLevelCd != null) {
                jsonObject.put("memberLevelCd", memberLevelCd);
            }

            if (characterList != null) {
                jsonObject.put("characterList", characterList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
