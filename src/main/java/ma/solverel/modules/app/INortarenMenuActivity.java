package ma.solverel.modules.app;

/**
 * A menu screen that may show the app-open ad, banners and rewarded ads.
 */
public interface INortarenMenuActivity extends INortarenAdActivity {

    String positionBannerAd();

    String getAdIdBanner();

    String getAdIdReward();

    boolean isRewardEnabled();

    void onHRewardedCall();

    void onHRewardedLoadedCall();

    String getHAdBannerId();

    String getHAdInterstitialId();

    String getYodo1AppKey();

    String getHAdRewardIdId();

    boolean showBannerAd();
}
