/*
 * Holds the guild fields sent to or received from the guild requests, and converts them to and
 * from org.json objects. The JSONObject constructor reads each known key, falling back to an empty
 * string or 0. toJSONObject writes the fields back under the same key names, so a round trip keeps
 * every non-null field. Setters accept null, and toJSONObject then omits that key.
 */
package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumGuildParameter {
    /**
     * Fields have package access, so code in com.zalvovan can read or write them without the
     * setters. Their initializers match what the no-argument constructor assigns.
     */
    String characterId = "";
    String guildId = "";
    String guildName = "";
    String guildMarkImgUrl = "";
    String guildDescription = "";
    String guildInfo = "";
    String guildMembers = "";
    String managerCharacterId = "";
    int guildMemberCount = 0;

    public ForumGuildParameter() {
        this.characterId = "";
        this.guildId = "";
        this.guildName = "";
        this.guildMarkImgUrl = "";
        this.guildDescription = "";
        this.guildInfo = "";
        this.guildMembers = "";
        this.managerCharacterId = "";
        this.guildMemberCount = 0;
    }

    /**
     * A null object gives the same all-empty state as the no-argument constructor instead of
     * throwing. optString turns a non-string value into its text, so a number 12 under "guildId"
     * is stored as "12".
     */
    public ForumGuildParameter(JSONObject object) {
        if(object != null) {
            this.characterId = object.optString("characterId", "");
            this.guildId = object.optString("guildId", "");
            this.guildName = object.optString("guildName", "");
            this.guildMarkImgUrl = object.optString("guildMarkImgUrl", "");
            this.guildDescription = object.optString("guildDescription", "");
            this.guildInfo = object.optString("guildInfo", "");
            this.guildMembers = object.optString("guildMembers", "");
            this.managerCharacterId = object.optString("managerCharacterId", "");
            // optInt converts a numeric string such as "5" to 5. A value that cannot be read as a
            // number, such as "abc", or a missing key leaves the count at 0.
            this.guildMemberCount = object.optInt("guildMemberCount", 0);
        } else {
            this.characterId = "";
            this.guildId = "";
            this.guildName = "";
            this.guildMarkImgUrl = "";
            this.guildDescription = "";
            this.guildInfo = "";
            this.guildMembers = "";
            this.managerCharacterId = "";
            this.guildMemberCount = 0;
        }
    }

    public String getManagerCharacterId() {
        return managerCharacterId;
    }

    public void setManagerCharacterId(String managerCharacterId) {
        this.managerCharacterId = managerCharacterId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getGuildId() {
        return guildId;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public String getGuildMarkImgUrl() {
        return guildMarkImgUrl;
    }

    public void setGuildMarkImgUrl(String guildMarkImgUrl) {
        this.guildMarkImgUrl = guildMarkImgUrl;
    }

    public String getGuildDescription() {
        return guildDescription;
    }

    public void setGuildDescription(String guildDescription) {
        this.guildDescription = guildDescription;
    }

    public String getGuildInfo() {
        return guildInfo;
    }

    public void setGuildInfo(String guildInfo) {
        this.guildInfo = guildInfo;
    }

    public String getGuildMembers() {
        return guildMembers;
    }

    public void setGuildMembers(String guildMembers) {
        this.guildMembers = guildMembers;
    }

    public int getGuildMemberCount() {
        return guildMemberCount;
    }

    public void setGuildMemberCount(int guildMemberCount) {
        this.guildMemberCount = guildMemberCount;
    }

    /**
     * A key whose field is null is left out rather than written as JSON null. guildMemberCount is
     * a primitive, so it is always written.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();

        try {
            if (characterId != null) {
                object.put("characterId", characterId);
            }
            if (guildId != null) {
                object.put("guildId", guildId);
            }
            if (guildName != null) {
                object.put("guildName", guildName);
            }
            if (guildMarkImgUrl != null) {
                object.put("guildMarkImgUrl", guildMarkImgUrl);
            }
            if (guildDescription != null) {
                object.put("guildDescription", guildDescription);
            }
            if (guildInfo != null) {
                object.put("guildInfo", guildInfo);
            }
            if (guildMembers != null) {
                object.put("guildMembers", guildMembers);
            }
            if (managerCharacterId != null) {
                object.put("managerCharacterId", managerCharacterId);
            }
            object.put("guildMemberCount", guildMemberCount);
        } catch (JSONException e) {
            // On a JSONException, the stack trace is printed and the object built so far is still
            // returned, possibly without the later keys.
            e.printStackTrace();
        }

        return object;
    }
}
