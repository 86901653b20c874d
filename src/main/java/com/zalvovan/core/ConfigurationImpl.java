/*
 * Singleton holder of SDK settings. The defaults are push on, a 30-second HTTP timeout and an
 * empty language; the other flags default to false and the strings to null. getGameCode falls back
 * to res/xml/nmconfiguration.xml when no game code was set and an application context exists. That
 * file is parsed again on every such call, because the value read is never stored. The other
 * getters return their field as set.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps what {@link com.zalvovan.Configuration} sets. When no game code was set, the game code
 * is the one in res/xml/nmconfiguration.xml.
 */
public class ConfigurationImpl {
    private String gameCode;
    private String zone;
    private String market;
    private boolean useLog;
    private boolean usePush = true;
    private int httpTimeOutSec = 30;
    private String language = "";
    private boolean useFixedPlayerID;
    private String gmc2Url;
    private String localizedLevel;

    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();
    }

    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }

    public String getGameCode() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // An empty string counts as unset, like null. Before any context exists, the field is
        // returned as it is, even when empty.
        if (TextUtils.isEmpty(gameCode) && context != null) {
            return readGameCode(context);
        }
        return gameCode;
    }

    private static String readGameCode(Context context) {
        // getIdentifier gives 0 when the app has no such XML resource, and then no game code is
        // found.
        int id = context.getResources().getIdentifier("nmconfiguration", "xml", context.getPackageName());
        if (id == 0) {
            return null;
        }
        // try-with-resources closes the parser even when reading stops early with a return.
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            String tag = "";
            // Tracks the latest start tag, and the first text under a tag named gameCode in any
            // case wins, trimmed. For example, <gameCode> ABC </gameCode> gives "ABC".
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "gameCode".equalsIgnoreCase(tag)) {
                    return parser.getText().trim();
                }
            }
        } catch (Exception e) {
            // Any parsing failure logs a warning and falls through to null, as does a file that
            // has no gameCode tag.
            com.zalvovan.Log.w("ConfigurationImpl", "nmconfiguration.xml: " + e.getMessage());
        }
        return null;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public boolean getUseLog() {
        return useLog;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    public boolean getUsePush() {
        return usePush;
    }

    public void setUsePush(boolean usePush) {
        this.usePush = usePush;
    }

    public int getHttpTimeOutSec() {
        return httpTimeOutSec;
    }

    public void setHttpTimeOutSec(int httpTimeOutSec) {
        this.httpTimeOutSec = httpTimeOutSec;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getUseFixedPlayerID() {
        return useFixedPlayerID;
    }

    public void setUseFixedPlayerID(boolean useFixedPlayerID) {
        this.useFixedPlayerID = useFixedPlayerID;
    }

    public String getGmc2Url() {
        return gmc2Url;
    }

    public void setGmc2Url(String gmc2Url) {
        this.gmc2Url = gmc2Url;
    }

    public String getLocalizedLevel() {
        return localizedLevel;
    }

    public void setLocalizedLevel(String localizedLevel) {
        this.localizedLevel = localizedLevel;
    }
}
