package com.zalvovan.core;

/**
 * Keeps what {@link com.zalvovan.Configuration} sets.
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
        return gameCode;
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
