package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Character information used by the Zalvovan forum.
 */
public class ForumCharacterParameter {
    String characterId = "";
    String characterName = "";
    String characterImgUrl = "";
    String statusCd = "";
    String serverId = "";
    String serverName = "";
    String characterInfo = "";
    String guildId = "";

    /**
     * ForumCharacterParameter Constructor
     **/
    public ForumCharacterParameter()
    {
        this.characterId = "";
        this.characterName = "";
        this.characterImgUrl = "";
        this.statusCd = "";
        this.serverId = "";
        this.serverName = "";
        this.characterInfo = "";
        this.guildId = "";
    }

    /**
     * ForumCharacterParameter's Constructor using JSON.
     * The key name must be the same of the variable name.
     *
     * @param jsonObj JSON data of ForumCharacterParameter
     **/
    public ForumCharacterParameter(JSONObject jsonObj)
    {
        // A null JSON object gives all-empty fields, like the no-argument constructor.
        if( jsonObj != null ){
            // Keys must match the field names exactly; a missing key becomes an empty string.
            this.characterId = jsonObj.optString("characterId", "");
            this.characterName = jsonObj.optString("characterName", "");
            this.characterImgUrl = jsonObj.optString("characterImgUrl", "");
            this.statusCd = jsonObj.optString("statusCd", "");
            this.serverId = jsonObj.optString("serverId", "");
            this.serverName = jsonObj.optString("serverName", "");
            this.characterInfo = jsonObj.optString("characterInfo", "");
            this.guildId = jsonObj.optString("guildId", "");
        }else{
            this.characterId = "";
            this.characterName = "";
            this.characterImgUrl = "";
            this.statusCd = "";
            this.serverId = "";
            this.serverName = "";
            this.characterInfo = "";
            this.guildId = "";
        }
    }

    /**
     * Returns the characterId
     *
     * @return characterId
     */
    public String getCharacterId() {
        return characterId;
    }

    /**
     * Set the characterId.
     * @param characterId set the characterId.
     */
    public void setCharacterId(String characterId) {
        // Setters accept null; toJSONObject then leaves that key out.
        this.characterId = characterId;
    }

    /**
     * Returns the characterName
     *
     * @return characterName
     */
    public String getCharacterName() {
        return characterName;
    }

    /**
     * Set the characterName
     * @param characterName set the characterName
     */
    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    /**
     * Returns the characterImgUrl
     *
     * @return characterImgUrl
     */
    public String getCharacterImgUrl() {
        return characterImgUrl;
    }

    /**
     * Set the characterImgUrl.
     * @param characterImgUrl set the characterImgUrl.
     */
    public void setCharacterImgUrl(String characterImgUrl) {
        this.characterImgUrl = characterImgUrl;
    }

    /**
     * Returns the statusCd
     *
     * @return statusCd
     */
    public String getStatusCd()
    {
        return statusCd;
    }

    /**
     * Set the statusCd
     * @param statusCd set the statusCd
     */
    public void setStatusCd(String statusCd) {
        this.statusCd = statusCd;
    }

    /**
     * Returns the serverId
     *
     * @return serverId
     */
    public String getServerId() {
        return serverId;
    }

    /**
     * Set the serverId.
     * @param serverId set the serverId.
     */
    public void setServerId(String serverId)
    {
        this.serverId = serverId;
    }

    /**
     * Returns the serverName
     *
     * @return serverName
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Set the serverName.
     * @param serverName set the serverName.
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Returns the characterInfo
     *
     * @return characterInfo
     */
    public String getCharacterInfo() {
        return characterInfo;
    }

    /**
     * Set the characterInfo.
     * @param characterInfo set the characterInfo.
     */
    public void setCharacterInfo(String characterInfo) {
        this.characterInfo = characterInfo;
    }

    /**
     * Returns the guildId
     *
     * @return guildId
     */
    public String getGuildId() {
        return guildId;
    }

    /**
     * Set the guildId.
     * @param guildId set the guildId.
     */
    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    /**
     * Returns the JSON data of ForumCharacterParameter converted to JSON.
     *
     * @return the JSON data of ForumCharacterParameter converted to JSON.
     */

    public JSONObject toJSONObject() {
        JSONObject retObj = new JSONObject();

        try {
            // Null fields are left out, so reparsing the output turns them into empty strings.
            if (characterId != null) retObj.put("characterId", characterId);
            if (characterName != null) retObj.put("characterName", characterName);
            if (characterImgUrl != null) retObj.put("characterImgUrl", characterImgUrl);
            if (statusCd != null) retObj.put("statusCd", statusCd);
            if (serverId != null) retObj.put("serverId", serverId);
            if (serverName != null) retObj.put("serverName", serverName);
            if (characterInfo != null) retObj.put("characterInfo", characterInfo);
            if (guildId != null) retObj.put("guildId", guildId);
        } catch (JSONException e) {
            // On failure, the fields added so far are still returned.
            e.printStackTrace();
        }
        return retObj;
    }


    @Override
    public String toString()
    {
        // Null fields are printed as the text null inside the quotes.
        return "ForumCharacterParameter{characterId='" + characterId +
                "', characterName='" + characterName +
                "', characterImgUrl='" + characterImgUrl +
                "', statusCd='" + statusCd +
                "', serverId='" + serverId +
                "', serverName='" + serverName +
                "', characterInfo='" + characterInfo +
                "', guildId='" + guildId + '\''+
                "}";
    }
}
