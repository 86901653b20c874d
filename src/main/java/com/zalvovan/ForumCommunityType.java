/*
 * Lists the two forum community kinds, each with a string label and an integer code exposed by the
 * two getters.
 */
package com.zalvovan;

/**
 * Zalvovan forum community type: official community or guild.
 */
public enum ForumCommunityType {

    OFFICIAL             ("official", 0),
    GUILD              ("guild", 1);

    /**
     * Both constants' constructor calls overwrite these defaults.
     */
    private String communityTypeValue = "official";
    private int communityTypeNumber = 0;
    private ForumCommunityType(String value, int number) {
        communityTypeValue = value;
        communityTypeNumber= number;
    }

    public String getTypeToString() {
        return this.communityTypeValue;
    }

    public int getTypeToInt() {
        return this.communityTypeNumber;
    }
}
