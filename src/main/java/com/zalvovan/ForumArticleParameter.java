package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of a Zalvovan forum article.
 */
public class ForumArticleParameter {
    String nickname = "";
    String prevLevelName = "";
    String afterLevelName = "";
    String title = "";
    String content = "";
    ForumArticleType articleType = ForumArticleType.GUILDMEMBER_JOIN;

    /**
     * ForumArticleParameter Constructor
     **/
    public ForumArticleParameter()
    {

        // Repeats the field initializers, so a new instance always starts as a join article with
        // empty strings.
        this.articleType  = ForumArticleType.GUILDMEMBER_JOIN;
        this.nickname = "";
        this.prevLevelName = "";
        this.afterLevelName = "";
        this.title = "";
        this.content = "";

    }

    /**
     * ForumArticleParameter's Constructor using JSON.
     * The key name must be the same of the variable name.
     *
     * @param jsonObj JSON data of ForumArticleParameter
     **/
    public ForumArticleParameter(JSONObject jsonObj)
    {
        // A null JSON object gives the same defaults as the no-argument constructor.
        if( jsonObj != null ){

            // A missing or non-numeric articleType reads as 0, which is GUILDMEMBER_JOIN.
            int type = jsonObj.optInt("articleType", 0);
            // These numbers must stay in step with ForumArticleType's numbers, which toJSONObject
            // writes back.
            switch (type){
                case 0:
                    this.articleType = ForumArticleType.GUILDMEMBER_JOIN;
                    break;
                case 1:
                    this.articleType = ForumArticleType.NOTICE;
                    break;
                case 2:
                    this.articleType = ForumArticleType.MEMBERLEVEL_CHANGE;
                    break;
                case 3:
                    this.articleType = ForumArticleType.CUSTOM;
                    break;
                // Unknown numbers such as 7 fall back to GUILDMEMBER_JOIN without any error.
                default:
                    this.articleType = ForumArticleType.GUILDMEMBER_JOIN;
                    break;
            }
            // Missing keys become empty strings, so parsed fields are never null.
            this.nickname = jsonObj.optString("nickname", "");
            this.prevLevelName = jsonObj.optString("prevLevelName", "");
            this.afterLevelName = jsonObj.optString("afterLevelName", "");
            this.title = jsonObj.optString("title", "");
            this.content = jsonObj.optString("content", "");

        }else{

            this.articleType  = ForumArticleType.GUILDMEMBER_JOIN;
            this.nickname = "";
            this.prevLevelName = "";
            this.afterLevelName = "";
            this.title = "";
            this.content = "";

        }
    }

    /**
     * Returns the article type.
     *
     * @return articleType (ForumArticleType.GUILDMEMBER_JOIN, NOTICE, MEMBERLEVEL_CHANGE, CUSTOM)
     */
    public ForumArticleType getArticleType() {
        return articleType;
    }

    /**
     * Set the article type.
     * @param articleType set the article type.(ForumArticleType.GUILDMEMBER_JOIN, NOTICE, MEMBERLEVEL_CHANGE, CUSTOM)
     */
    public void setArticleType(ForumArticleType articleType) {
        // A null type is accepted here; toJSONObject then leaves out the key, and parsing that
        // JSON gives GUILDMEMBER_JOIN.
        this.articleType = articleType;
    }


    /**
     * Returns the nickname
     *
     * @return nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Set the nickname.
     * @param nickname set the nickname.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns the prevLevelName
     *
     * @return prevLevelName
     */
    public String getPrevLevelName() {
        return prevLevelName;
    }

    /**
     * Set the prevLevelName.
     * @param prevLevelName set the prevLevelName.
     */
    public void setPrevLevelName(String prevLevelName) {
        this.prevLevelName = prevLevelName;
    }

    /**
     * Returns the afterLevelName
     *
     * @return afterLevelName
     */
    public String getAfterLevelName() {
        return afterLevelName;
    }

    /**
     * Set the afterLevelName.
     * @param afterLevelName set the afterLevelName.
     */
    public void setAfterLevelName(String afterLevelName) {
        this.afterLevelName = afterLevelName;
    }

    /**
     * Returns the Title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title.
     * @param title set the title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the Content
     *
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * Set the content.
     * @param content set the content.
     */
    public void setContent(String content) {
        this.content = content;
    }


    /**
     * Returns the JSON data of ForumArticleParameter converted to JSON.
     *
     * @return the JSON data of ForumArticleParameter converted to JSON.
     */
    public JSONObject toJSONObject() {
        JSONObject retObj = new JSONObject();

        try {
            // The type is written as its number, not its string, to match the JSON constructor.
            if (articleType != null) retObj.put("articleType", articleType.getArticleTypeToInt());
            // Null fields are left out rather than written as JSON null; parsing the result turns
            // them into empty strings.
            if (nickname != null) retObj.put("nickname", nickname);
            if (prevLevelName != null) retObj.put("prevLevelName", prevLevelName);
            if (afterLevelName != null) retObj.put("afterLevelName", afterLevelName);
            if (title != null) retObj.put("title", title);
            if (content != null) retObj.put("content", content);
        } catch (JSONException e) {
            // On failure, the object built so far is still returned.
            e.printStackTrace();
        }

        return retObj;
    }

}
