/*
 * Lists forum article kinds, each with a string label and integer code; ForumArticleParameter
 * writes the code to JSON and maps codes 0 to 3 back, else GUILDMEMBER_JOIN.
 */
package com.zalvovan;

/**
 * Type of a Zalvovan forum article.
 */
public enum ForumArticleType {

    GUILDMEMBER_JOIN             ("join", 0),
    NOTICE              ("notice", 1),
    MEMBERLEVEL_CHANGE        ("level", 2),
    CUSTOM             ("custom", 3);

    /**
     * Every constant's constructor overwrites these defaults.
     */
    private String articleTypeValue = "custom";
    private int articleTypeNumber = 0;
    private ForumArticleType(String value, int number) {
        articleTypeValue = value;
        articleTypeNumber= number;
    }

    public String getArticleTypeToString() {
        return this.articleTypeValue;
    }

    public int getArticleTypeToInt() {
        return this.articleTypeNumber;
    }

}
