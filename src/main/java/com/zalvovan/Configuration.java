package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

import java.util.Locale;

/**
 * This class allows you to set the configuration info which is necessary to use the Zalvovan SDK.
 */
public class Configuration {
    public static boolean IS_CLEAR_FULLSCREEN = true;

    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

    public static boolean USE_KAKAO_SDK_VERSION_2 = false;

    private static final String NETMARBLES_ANDROID_SDK_VERSION = "4.4";

    private static final String PATCH_VERSION = "5";

    private static final String QA_VERSION = "8";

    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

    public static boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;

    static final String TAG = "Configuration";

    /**
     * Returns the gameCode.
     *
     * @return {@link String} object value
     */
    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    /**
     * Sets the gameCode.
     *
     * @param gameCode game code
     */
    public static void setGameCode(String gameCode) {
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }

    /**
     * Returns zone information.
     *
     * @return {@link String} object value
     */
    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    /**
     * Sets the zone.
     *
     * @param zone zone information
     */
    public static void setZone(String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }

   /**
     * Returns the market information.
     *
     * @return  {@link String} object value
     */
    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    /**
     * Sets the market information.
     * @param  market market information
     */
    public static void setMarket(String market) {
        ConfigurationImpl.getInstance().setMarket(market);
    }

    /** Returns whether to use the log.
     *
     * @return true if set to use the log otherwise false.
     * */
    public static boolean getUseLog() {
        return ConfigurationImpl.getInstance().getUseLog();
    }

    /** Sets whether to use log.
     * @param useLog set to true to use the log.
     * */
    public static void setUseLog(boolean useLog) {
        ConfigurationImpl.getInstance().setUseLog(useLog);
    }

    /** Returns whether to use push notifications.
     *
     * @return true if set to receive the notification otherwise false.
     * */
    public static boolean getUsePush() {
        return ConfigurationImpl.getInstance().getUsePush();
    }

    /** Sets whether to use push notifications.
     * @param usePush set to true to use the push notifications
     * */
    public static void setUsePush(boolean usePush) {
        ConfigurationImpl.getInstance().setUsePush(usePush);
    }

    /**
     * Returns maximum waiting time (second) for Http(s) session
     */
    public static int getHttpTimeOutSec() {
        return ConfigurationImpl.getInstance().getHttpTimeOutSec();
    }

    /**
     * Sets maximum waiting time (second) for Http(s) session
     */
    public static void setHttpTimeOutSec(int timeOutSec) {
        ConfigurationImpl.getInstance().setHttpTimeOutSec(timeOutSec);
    }

    /**
     * Returns the configured language.
     */
    public static Language getLanguage() {
        // Returns NONE when the stored string matches no listed language, including any value
        // stored through setCustomLanguage.
        return Language.getLanguage(ConfigurationImpl.getInstance().getLanguage());
    }

    /**
     * Sets the language; null is stored as {@link Language#NONE}.
     */
    public static void setLanguage(Language value) {
        // A null value is stored as the value of NONE, so getLanguage then returns NONE.
        if (null == value) {
            ConfigurationImpl.getInstance().setLanguage(Language.NONE.getValue());
        } else {
            ConfigurationImpl.getInstance().setLanguage(value.getValue());
        }
    }

    /**
     * Reads the same stored field as getLanguage, but returns the raw string, so values outside
     * the enum come back unchanged.
     */
    public static String getCustomLanguage() {
        return ConfigurationImpl.getInstance().getLanguage();
    }

    /**
     * Writes the same field as setLanguage; a code not in the enum reads back as NONE from
     * getLanguage.
     */
    public static void setCustomLanguage(String value) {
        ConfigurationImpl.getInstance().setLanguage(value);
    }

    /** Returns whether to use the fixed player ID
     * @return true if set to use the fixed player ID, otherwise false.
     * */
    public static boolean getUseFixedPlayerID() {
        return ConfigurationImpl.getInstance().getUseFixedPlayerID();
    }

    /** Sets whether to use the fixed player ID
     * @param useFixedPlayerId set true to use the fixed player ID
     * */
    public static void setUseFixedPlayerID(boolean useFixedPlayerId) {
        ConfigurationImpl.getInstance().setUseFixedPlayerID(useFixedPlayerId);
    }

    public static void setGMC2Url(String url) {
        ConfigurationImpl.getInstance().setGmc2Url(url);
    }

    public static String getGMC2Url() {
        return ConfigurationImpl.getInstance().getGmc2Url();
    }

    public static void setLocalizedLevel(String level) {
        ConfigurationImpl.getInstance().setLocalizedLevel(level);
    }

    public static String getLocalizedLevel() {
        return ConfigurationImpl.getInstance().getLocalizedLevel();
    }


    /**
     * Returns the major version of the Zalvovan SDK.
     *
     * @return [Zalvovan Major Version].[Zalvovan Minor Version]
     */
    public static String getMajorVersion()
    {
        // Only major.minor; getSDKVersion adds the patch and QA parts.
        return NETMARBLES_ANDROID_SDK_VERSION;
    }

    public static String getSDKVersion()
    {
        return NETMARBLES_ANDROID_SDK_VERSION + "." + PATCH_VERSION + "." + QA_VERSION;
    }

    //!Language info
    public enum Language
    {
        /**
         * NONE is the only constant with a null locale, so getLocale returns null for it.
         */
        NONE("", null),
        KOREAN("ko-kr", new Locale("ko", "KR")),
        JAPANESE("ja-jp", new Locale("ja", "JP")),

        ENGLISH("en-us", new Locale("en", "US")),

        THAI("th-th", new Locale("th", "TH")),

        SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),
        TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),

        TURKISH("tr-tr", new Locale("tr", "TR")),
        ARABIC("ar-eg", new Locale("ar", "EG")),

        FRENCH("fr-fr", new Locale("fr", "FR")),
        ITALIAN("it-it", new Locale("it", "IT")),
        GERMAN("de-de", new Locale("de", "DE")),
        SPANISH("es-es", new Locale("es", "ES")),
        PORTUGUESE("pt-pt", new Locale("pt", "PT")),

        INDONESIAN("id-id", new Locale("id", "ID")),
        RUSSIAN("ru-ru", new Locale("ru", "RU")),
        DUTCH("nl-nl", new Locale("nl", "NL")),
        VIETNAMESE("vi-vn", new Locale("vi", "VN"));

        private String value;
        private Locale locale;

        private Language(String language, Locale locale)
        {
            this.value = language;
            // The locale field stays null when no Locale is passed.
            if (null != locale)
            {
                this.locale = locale;
            }
        }

        public String getValue()
        {
            return value;
        }

        private boolean isSameValue(String value)
        {
            // Every constant has a non-null value, so a null argument returns false here rather
            // than throwing.
            if (this.value.equals(value))
            {
                return true;
            }

            return false;
        }

        /**
         * The match is exact and case-sensitive: "ko-KR" or null falls through to NONE.
         */
        public static Language getLanguage(String value)
        {
            if (KOREAN.isSameValue(value))
            {
                return KOREAN;
            }
            else if (JAPANESE.isSameValue(value))
            {
                return JAPANESE;
            }
            else if (ENGLISH.isSameValue(value))
            {
                return ENGLISH;
            }
            else if (THAI.isSameValue(value))
            {
                return THAI;
            }
            else if (SIMPLIFIED_CHINESE.isSameValue(value))
            {
                return SIMPLIFIED_CHINESE;
            }
            else if (TRADITIONAL_CHINESE.isSameValue(value))
            {
                return TRADITIONAL_CHINESE;
            }
            else if (TURKISH.isSameValue(value))
            {
                return TURKISH;
            }
            else if (ARABIC.isSameValue(value))
            {
                return ARABIC;
            }
            else if (FRENCH.isSameValue(value))
            {
                return FRENCH;
            }
            else if (ITALIAN.isSameValue(value))
            {
                return ITALIAN;
            }
            else if (GERMAN.isSameValue(value))
            {
                return GERMAN;
            }
            else if (SPANISH.isSameValue(value))
            {
                return SPANISH;
            }
            else if (PORTUGUESE.isSameValue(value))
            {
                return PORTUGUESE;
            }
            else if (INDONESIAN.isSameValue(value))
            {
                return INDONESIAN;
            }
            else if (RUSSIAN.isSameValue(value))
            {
                return RUSSIAN;
            }
            else if (DUTCH.isSameValue(value))
            {
                return DUTCH;
            }
            else if (VIETNAMESE.isSameValue(value))
            {
                return VIETNAMESE;
            }

            return NONE;
        }

        public Locale getLocale()
        {
            return locale;
        }
    }
}
