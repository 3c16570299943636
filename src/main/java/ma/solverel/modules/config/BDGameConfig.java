/*
 * Holds app-wide settings in two forms: static constants that name config and preference keys
 * alongside mutable static flags, and a lazily created singleton whose private fields carry ad
 * unit ids, GDPR and age values and reward data set through setters. Several getters replace an
 * empty field with a fallback and store it, so the first fallback that fills a field sticks for
 * later calls. Static helpers read and write strings, booleans and ints in one private
 * SharedPreferences file chosen by PREFS_NAME, independent of the singleton.
 */
package ma.solverel.modules.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class BDGameConfig {
    /**
     * Stored key values need not match the constant names, e.g. FB_ADS_NETWORK holds
     * "ADS_NETWORK", so lookups must use the constant rather than its name.
     */
    public static final String FACEBOOK_CONNECT = "FACEBOOK_CONNECT";
    public static final String FACEBOOK_CONNECT_REWARD = "FACEBOOK_CONNECT_REWARD";
    public static final String PUBLISHER_ID = "PUBLISHER_ID";
    public static final String FB_ADS_NETWORK = "ADS_NETWORK";
    public static final String FB_AD_CONTENT_RATING = "AD_CONTENT_RATING";
    public static final String FB_AD_RAND_TO_SHOW = "AD_RAND_TO_SHOW";
    public static final String FB_SHOW_BANNER_AD = "SHOW_BANNER_AD";
    public static final String FB_SHOW_BANNER_AD_V2 = "SHOW_BANNER_AD_V2";
    public static final String FB_HIDE_BANNER_AD = "HIDE_BANNER_AD";
    public static final String FB_SHOW_BANNER_MENU_AD = "SHOW_BANNER_MENU_AD";
    public static final String FB_SHOW_BANNER_ONPLAY_AD = "SHOW_BANNER_ONPLAY_AD";
    public static final String FB_HIDE_INTERSTITIAL = "HIDE_INTERSTITIAL";
    public static final String FB_SHOW_REWARD_AD = "SHOW_REWARD_AD";
    public static final String FB_TIME_REWARD_ADS = "TIME_REWARD_ADS";
    public static final String FB_TIME_WAIT_REPLAY = "TIME_WAIT_REPLAY";
    /**
     * Unlike the upper-case keys around them, these key values are mixed-case and must be matched
     * exactly.
     */
    public static final String FB_MUSIC_VOLUME = "MusicVolume";
    public static final String FB_ENABLE_BG_MUSIC = "EnableBgMusic";
    public static final String FB_CPU_NAMES = "CPUNames";
    public static final String FB_HITS_FOR_AD = "HITS_FOR_AD";
    public static final String FB_APP_VERSION = "version";
    public static final String FB_ENABLE_NEARBY = "EnableNearby";

    // Huawei ad ids

    public static final String FB_HW_REWARD_ID = "HW_REWARD_ID";
    public static final String FB_HW_SPLASH_AD = "HW_SPLASH_AD";
    public static final String FB_HW_BANNER_ID = "HW_BANNER_ID";
    public static final String FB_HW_INTERSTITIAL_ID = "HW_INTERSTITIAL_ID";

    public static final String FB_AD_APP_OPEN_ONCE = "FB_AD_APP_OPEN_ONCE";
    public static final String FB_AD_APP_OPEN_ENABLE = "FB_AD_APP_OPEN_ENABLE";
    public static final String FB_AD_APP_OPEN_FIRST = "FB_AD_APP_OPEN_FIRST";
    public static final String FB_AD_ID_REWARD = "REWARD_AD_ID";
    public static final String FB_AD_ID_BANNER = "AD_ID_BANNER";
    public static final String FB_AD_ID_INTERSTITIAL = "AD_ID_INTERSTITIAL";
    public static final String FB_AD_ID_INTERSTITIAL_REWARD = "INTERSTITIAL_REWARD_ID";


    public static final String FB_HIDE_INTERSTITIAL_AD = "HIDE_INTERSTITIAL_AD";
    public static final String FB_HIDE_AD_ONBACK = "HIDE_AD_ONBACK";
    public static final String FB_HIDE_AD_ONBEGIN = "HIDE_AD_ONBEGIN";
    // Admob Facebook Ads
    public static final String APP_OPEN_AD_ID = "APP_OPEN_AD_ID";
    public static final String BANNER_MENU_ID = "BANNER_MENU_ID";
    public static final String FB_PRIVACY_LINK = "privacy_link";
    /**
     * Fallback that getPrivacyLink stores and returns when no privacy link is set or it is blank.
     */
    public static final String FB_HTTP_PRIVACY_LINK = "https://goo.gl/dr857h";
    public static final String ADS_YODO1_APPKEY = "Yodo1AppKey";
    /**
     * Identifiers for ad networks; adsNetwork starts at ADNETWORK_ADMOB.
     */
    public static final String ADNETWORK_YODO1 = "yodo1";
    public static final String ADNETWORK_ADMOB = "admob";
    public static final String ADNETWORK_HUAWEI = "huawei";
    public static final String BANNER_SIZE = "BANNER_SIZE";
    // GDPR

    public static final String GDPR_ADMOB_PARTNERS = "GDPR_ADMOB_PARTNERS";
    public static final String GDPR_AGE_MIN_VALUE = "GDPR_AGE_MIN_VALUE";
    public static final String GDPR_AGE_CONFIRM = "GDPR_AGE_CONFIRM";

    private static final String DEFAULT_CPU_NAMES = "Larbi,Hmida,Ali,Kabour,Jack,Antonio,Amine,Saleh,Nabil,Siham,Samira,Saida,Dounia,Kaoutar,Yassin,Imad,Allal,Abdellah,Najia,Jihane,Mustapha,Yassir,Rachid,Rajae,Khadija,Salma,Naoual,Hamza,Zakaria,Hicham,Adam,Aniss,Souhaila,Assia,Keltoum,Sami,Amjad";
    /**
     * Not final: every pref helper looks this name up at call time, so reassigning it sends all
     * later reads and writes to a different file, and values saved under the old name are no
     * longer seen.
     */
    public static String PREFS_NAME = "Ronda2Cocos2dxPrefsFile";
    public static boolean firebaseAuth;
    public static boolean gpgAuth;
    /**
     * Starts true; as a public static, any code can turn it off for all readers.
     */
    public static boolean canRequestAds = true;
    public static String accountSession = "1";
    public static String TestVariable = "0";
    public static boolean SHOW_BANNER_MENU = true;
    public static boolean SHOW_BANNER_ONPLAY_ADS = true;
    /**
     * Public array, so both the reference and its elements can be changed from anywhere.
     */
    public static String[] TEST_DEVICE_S = { "55EA3F79721F85A38A46DCD22FAF7A41", "414DBE8B1CCB34B443767EC16E7E1DEF","732F6E0A69375A73A4DE3138DCAD7CC7",
    "CEFD790B4E4218DF4FF27CDB8F0DF955","20975AEEB1FC8039E308B71DB355E57B","32BD4907FB2E37FC2FA3EE627F191BF2" };
    public static boolean SHOW_ADS = true;
    public static boolean SHOW_INTERSTITIAL_ADS = true;
    public static boolean SHOW_REWARD_ADS = true;
    public static boolean SHOW_BANNER_ADS = true;
    /**
     * Evaluates to 300 at class load; being a public static, writes from any caller change it for
     * every reader.
     */
    public static long TIME_REWARD_ADS = 5 * 60;
    public static boolean DEBUG_CONSENT = false;
    public static boolean CONSENT_OK = false;
    public static String adsNetwork = ADNETWORK_ADMOB;
    public static boolean huaweiDevice = false;
    public static boolean firebaseAuthYoung = false;
    private float musicVolume = .04f;
    private boolean enableBgMusic = false;

    private String playersNames;
    private String[] hsCPUNames;
    private Long adRandToShow;
    /**
     * Boxed, so getAppVersion returns null rather than 0 until setAppVersion is called.
     */
    private Long appVersion;
    private String adIdBanner;
    private String adIdInterstitial;
    private String adIdReward;
    private long yodo1Timer;
    private String showBannerAd;
    private String hideBannerAd;
    private String hideInterstitial;
    private String hideAdOnBack;
    private String hideAdOnBegin;
    private String privacyLink;

    /**
     * Boxed; getFacebookConnect turns null into false and stores it.
     */
    private Boolean facebookConnect;
    private Boolean GDPRAdmobPartners;
    /**
     * Boxed; getGDPRAgeMinValue maps both null and 0 to 16.
     */
    private Long GDPRAgeMinValue;
    private String GDPRAgeConfirm;
    /**
     * Starts at 0; getAgeOfConsent replaces any value of 0 or below with 16.
     */
    private long ageOfConsent;


    private String hwiAdReward;
    private String hwiAdSplash;
    private String rewardedVideoAdId;
    private String hwiAdBanner;
    private String hwiAdInterstitial;
    private String adContentRating;
    private String cartaToReward;

    private byte[] fileTypeToRewardBytesAccept;
    /**
     * Starts as an empty map, so getFileTypeToRewardBytes returns non-null unless a setter passes
     * null.
     */
    private Map<String, byte[]> fileTypeToRewardBytes = new HashMap<String, byte[]>();

    private static BDGameConfig instance;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private BDGameConfig() {

    }

    /**
     * Creates the object on the first call and returns that same object on every later call, so
     * all callers share one set of fields.
     */
    public static BDGameConfig getInstance() {
        if (instance == null) {
            instance = new BDGameConfig();
        }
        return instance;
    }

    /**
     * The fallback is written into the field, not only returned: with the field empty, a call with
     * "a" stores "a", and a later call with "b" still returns "a" until setAdIdBanner changes it.
     */
    public String getAdIdBanner(String defaultValue) {
        if (adIdBanner == null || adIdBanner.isEmpty()) {
            adIdBanner = defaultValue;
        }
        return adIdBanner;
    }
    /**
     * Same sticky pattern; passing a null fallback leaves the field null, so the next call tries
     * its own fallback.
     */
    public String getAdIdInterstitial(String defaultValue) {
        if (adIdInterstitial == null || adIdInterstitial.isEmpty()) {
            adIdInterstitial = defaultValue;
        }
        return adIdInterstitial;
    }

    /**
     * Uses trim, so a whitespace-only link counts as unset here, while the ad-id getters check
     * only isEmpty and would keep "  ".
     */
    public String getPrivacyLink() {
        if(privacyLink==null || privacyLink.trim().length()<=0){
            privacyLink = FB_HTTP_PRIVACY_LINK;
        }
        return privacyLink;
    }

    /**
     * Same sticky pattern as the ad-id getters: once a fallback fills the field, later fallbacks
     * are ignored.
     */
    public String getHwiAdReward(String defaultValue) {
        if (hwiAdReward == null || hwiAdReward.isEmpty()) {
            hwiAdReward = defaultValue;
        }
        return hwiAdReward;
    }

    /**
     * The parameter shadows the field, so this. is needed to read and write the stored id instead
     * of the argument.
     */
    public String getAdIdReward(String adIdReward) {
        if (this.adIdReward == null || this.adIdReward.isEmpty()) {
            this.adIdReward = adIdReward;
        }
        return this.adIdReward;
    }


    /**
     * apply() updates the in-memory copy at once, so an immediate getPref* sees the value, but the
     * disk write happens in the background.
     */
    public static void savePrefString(Context context, String propertieName, String propertieValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(propertieName, propertieValue);
        editor.apply();
    }

    /**
     * Uses the same file name and mode as the other helpers, so a boolean saved here is readable
     * through getPrefBoolean under the same key.
     */
    public static void savePrefBoolean(Context context, String propertieName, boolean propertieValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(propertieName, propertieValue);
        editor.apply();
    }

    public static void savePrefInt(Context context, String propertieName, int propertieValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(propertieName, propertieValue);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key is absent; if the key holds a non-String value,
     * SharedPreferences throws ClassCastException, so each key must always be saved with one type.
     */
    public static String getPrefString(Context context, String propertieName, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(propertieName, defaultValue);
    }

    /**
     * The primitive from SharedPreferences is boxed on return, so the result is never null.
     */
    public static Boolean getPrefBoolean(Context context, String propertieName, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(propertieName, defaultValue);
    }

    /**
     * Returns defaultValue when the key is absent; the key must have been written with savePrefInt
     * or the read throws ClassCastException.
     */
    public static int getPrefInt(Context context, String propertieName, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(propertieName, defaultValue);
    }

    /**
     * The null check must come first because comparing with 0L unboxes the Long and would throw
     * NullPointerException on null. Only null and 0 are replaced; a stored -1 is returned as -1,
     * unlike getAgeOfConsent.
     */
    public Long getGDPRAgeMinValue() {
        if (GDPRAgeMinValue == null) {
            GDPRAgeMinValue = 16L;
        }
        if (GDPRAgeMinValue == 0L) {
            GDPRAgeMinValue = 16L;
        }
        return GDPRAgeMinValue;
    }

    /**
     * The default is stored, so later calls return the same false without re-checking until
     * setFacebookConnect changes it.
     */
    public Boolean getFacebookConnect() {
        if (facebookConnect == null) {
            facebookConnect = false;
        }
        return facebookConnect;
    }

    public String getAdContentRating() {
        return adContentRating;
    }

    /**
     * Any value of 0 or below becomes 16 and is kept: after setAgeOfConsent(-3), this returns 16
     * and the field now holds 16.
     */
    public long getAgeOfConsent() {
        if(ageOfConsent<=0){
            ageOfConsent = 16;
        }
        return ageOfConsent;
    }

    public Long getAppVersion() {
        return appVersion;
    }

    public String getCartaToReward() {
        return cartaToReward;
    }

    /**
     * Returns the live map, so puts by callers change this configuration directly.
     */
    public Map<String, byte[]> getFileTypeToRewardBytes() {
        return fileTypeToRewardBytes;
    }

    public byte[] getFileTypeToRewardBytesAccept() {
        return fileTypeToRewardBytesAccept;
    }

    /**
     * No default is applied here, unlike getFacebookConnect, so callers unboxing the result must
     * handle null.
     */
    public Boolean getGDPRAdmobPartners() {
        return GDPRAdmobPartners;
    }

    public String getGDPRAgeConfirm() {
        return GDPRAgeConfirm;
    }


    public String getHideBannerAd() {
        return hideBannerAd;
    }

    public String getHideInterstitial() {
        return hideInterstitial;
    }

    public String getHwiAdBanner() {
        return hwiAdBanner;
    }

    public String getHwiAdInterstitial() {
        return hwiAdInterstitial;
    }

    public String getHwiAdSplash() {
        return hwiAdSplash;
    }

    public String getRewardedVideoAdId() {
        return rewardedVideoAdId;
    }


    /**
     * Returns 0 until setYodo1Timer is called.
     */
    public long getYodo1Timer() {
        return yodo1Timer;
    }


    public void setAdContentRating(String adContentRating) {
        this.adContentRating = adContentRating;
    }

    /**
     * Setting null or "" makes the next getAdIdBanner adopt and store its fallback.
     */
    public void setAdIdBanner(String adIdBanner) {
        this.adIdBanner = adIdBanner;
    }
    public void setAdIdInterstitial(String adIdInterstitial) {
        this.adIdInterstitial = adIdInterstitial;
    }

    public void setAdIdReward(String adIdReward) {
        this.adIdReward = adIdReward;
    }

    /**
     * Accepts any value; 0 or a negative is only replaced by 16 on the next getAgeOfConsent.
     */
    public void setAgeOfConsent(long ageOfConsent) {
        this.ageOfConsent = ageOfConsent;
    }

    public void setAppVersion(Long appVersion) {
        this.appVersion = appVersion;
    }


    public void setCartaToReward(String cartaToReward) {
        this.cartaToReward = cartaToReward;
    }

    public void setFacebookConnect(Boolean facebookConnect) {
        this.facebookConnect = facebookConnect;
    }

    /**
     * Keeps the given reference, so later changes to that map show through the getter, and passing
     * null makes the getter return null.
     */
    public void setFileTypeToRewardBytes(Map<String, byte[]> fileTypeToRewardBytes) {
        this.fileTypeToRewardBytes = fileTypeToRewardBytes;
    }

    public void setFileTypeToRewardBytesAccept(byte[] fileTypeToRewardBytesAccept) {
        this.fileTypeToRewardBytesAccept = fileTypeToRewardBytesAccept;
    }

    public void setGDPRAdmobPartners(Boolean GDPRAdmobPartners) {
        this.GDPRAdmobPartners = GDPRAdmobPartners;
    }

    public void setGDPRAgeConfirm(String GDPRAgeConfirm) {
        this.GDPRAgeConfirm = GDPRAgeConfirm;
    }

    /**
     * Passing null or 0 makes the next getGDPRAgeMinValue return and store 16.
     */
    public void setGDPRAgeMinValue(Long GDPRAgeMinValue) {
        this.GDPRAgeMinValue = GDPRAgeMinValue;
    }


    public void setHideBannerAd(String hideBannerAd) {
        this.hideBannerAd = hideBannerAd;
    }
    public void setHideInterstitial(String hideInterstitial) {
        this.hideInterstitial = hideInterstitial;
    }

    public void setHwiAdBanner(String hwiAdBanner) {
        this.hwiAdBanner = hwiAdBanner;
    }

    public void setHwiAdInterstitial(String hwiAdInterstitial) {
        this.hwiAdInterstitial = hwiAdInterstitial;
    }

    public void setHwiAdReward(String hwiAdReward) {
        this.hwiAdReward = hwiAdReward;
    }

    public void setHwiAdSplash(String hwiAdSplash) {
        this.hwiAdSplash = hwiAdSplash;
    }


    /**
     * A null or blank link is replaced with the fallback on the next getPrivacyLink.
     */
    public void setPrivacyLink(String privacyLink) {
        this.privacyLink = privacyLink;
    }
    public void setRewardedVideoAdId(String rewardedVideoAdId) {
        this.rewardedVideoAdId = rewardedVideoAdId;
    }
    /**
     * Stores the value as given, without any range check.
     */
    public void setYodo1Timer(long yodo1Timer) {
        this.yodo1Timer = yodo1Timer;
    }

}
