/*
 * Runs the launch screen: it makes sure stored player identities exist, copies Firebase Remote
 * Config into the shared BDGameConfig, runs the consent request and then the age check, and
 * finally opens AppActivity. These steps finish asynchronously, and each one reports by adding a
 * name to the LiveData set listen through onAddToListener. An observer opens the gate once
 * fetchConfig, onGDPRcompleted, onAfterAgeConsent and onOpenAdFinished are all present. The gate
 * waits out what is left of a three-second minimum, initializes the ads SDK when consent allows,
 * and calls jump, whose hasPaused flag allows navigation only once and only while the screen is
 * not stopped.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.nortaren.card.ronda.R;
import com.nortaren.genie.games.app.BDApplicationExt;
import com.nortaren.genie.games.util.AdManager;
import com.nortaren.genie.games.util.GDPRUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ma.solverel.modules.app.INortarenSplashActivity;
import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.config.NortarenConfig;
import ma.solverel.modules.config.RondaGameConfig;
import ma.solverel.modules.consent.AgeUtils;
import ma.solverel.modules.consent.IAfterAgeConsent;
import ma.solverel.modules.consent.IAfterGDPR;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SplashActivity extends AppCompatActivity implements INortarenSplashActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Minimum time the splash stays visible, in milliseconds, counted from startDate; the gate
     * waits only for whatever part of it is left.
     */
    private static final long SPLASH_DELAY = 3 * 1000;
    /**
     * Consent result from the GDPR step, written together with BDGameConfig.canRequestAds;
     * onInitCompleted decides using the BDGameConfig copy.
     */
    protected static boolean canRequestAds = false;
    private static final int AD_TIMEOUT = 5000;

    protected FirebaseRemoteConfig mFirebaseRemoteConfig;
    private boolean AppOpenStart = false;
    /**
     * Guard for jump: it is set when navigation starts or the activity stops, and cleared again in
     * onRestart.
     */
    private boolean hasPaused = false;
    /**
     * Names of the startup steps that have finished; the observer registered in onCreate compares
     * it against the four names the gate needs.
     */
    MutableLiveData<Set<String>> listen = new MutableLiveData<>();

    /**
     * Taken when the activity object is built, so the splash minimum also counts the time spent in
     * onCreate.
     */
    private final Date startDate = new Date();

    /**
     * Treats an empty value or the placeholder default RondaDefId as missing. A missing anonymous
     * id becomes a random UUID, and a missing name comes from Cocos2dxHelper.genNameRandom. A
     * missing face id or name copies the anonymous pair, so on a first launch both pairs hold the
     * same values. Stored values that are neither empty nor the placeholder are kept.
     */
    private void checkPlayerNames() {
        String playerId = BDGameConfig.getPrefString(this, "FPRFLID_AN_2", "RondaDefId");
        String playerName = BDGameConfig.getPrefString(this, "FPRFLNM_AN_2", "RondaDefId");
        if (TextUtils.isEmpty(playerId) || "RondaDefId".equals(playerId)) {
            playerId = java.util.UUID.randomUUID().toString();
            BDGameConfig.savePrefString(this, "FPRFLID_AN_2", playerId);
        }
        if (TextUtils.isEmpty(playerName) || "RondaDefId".equals(playerName)) {
            playerName = Cocos2dxHelper.genNameRandom();
            BDGameConfig.savePrefString(this, "FPRFLNM_AN_2", playerName);
        }

        String playerIdFace = BDGameConfig.getPrefString(this, "FPRFLID_FACE_2", "RondaDefId");
        String playerNameFace = BDGameConfig.getPrefString(this, "FPRFLNM_FACE_2", "RondaDefId");

        // Must run after the anonymous pair is settled, because the fallback copies playerId and
        // playerName.
        if (TextUtils.isEmpty(playerIdFace) || "RondaDefId".equals(playerIdFace)) {
            playerIdFace = playerId;
            BDGameConfig.savePrefString(this, "FPRFLID_FACE_2", playerIdFace);
        }
        if (TextUtils.isEmpty(playerNameFace) || "RondaDefId".equals(playerNameFace)) {
            playerNameFace = playerName;
            BDGameConfig.savePrefString(this, "FPRFLNM_FACE_2", playerNameFace);
        }
        NortarenConfig.log("FB DATABASE", "FB DATABASE checkPlayerAnId = " + playerId);
        NortarenConfig.log("FB DATABASE", "FB DATABASE checkPlayerAnName = " + playerName);
        NortarenConfig.log("FB DATABASE", "FB DATABASE checkPlayerFceId = " + playerIdFace);
        NortarenConfig.log("FB DATABASE", "FB DATABASE checkPlayerFceName = " + playerNameFace);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window and layout are
        // created.
        setTheme(R.style.AppFullScreenTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        checkPlayerNames();

        // Remote Config is used only when Google Play Services reports SUCCESS; otherwise
        // mFirebaseRemoteConfig stays null and fetchConfig is not started.
        try {
            int googlePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (googlePlayServicesCheck == ConnectionResult.SUCCESS) {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                fetchConfig();
                // fetchAndActivate is asynchronous, so this reads the value active now (defaults
                // or an earlier activation); getConfigParameters reads it again after the fetch
                // completes.
                BDGameConfig.adsNetwork = mFirebaseRemoteConfig.getString("ADS_NETWORK");
            }
        } catch (Throwable t) {
        }

        String storedConsent = BDGameConfig.getPrefString(this, getString(com.nortaren.genie.games.R.string.consent_npa), "UNKNOWN");
        NortarenConfig.log(TAG, "111 storedConsent:" + storedConsent);

        // Any network name other than admob or yodo1 becomes admob.
        if (!"admob".equals(BDGameConfig.adsNetwork) && !"yodo1".equals(BDGameConfig.adsNetwork)) {
            BDGameConfig.adsNetwork = "admob";
        }
        NortarenConfig.log("BD_REMOTE", "BDGameConfig.adsNetwork=" + BDGameConfig.adsNetwork);
        NortarenConfig.log(TAG, "onCreate");

        listen.setValue(new HashSet<String>());
        // Called on the UI thread, so runOnUiThread runs it at once. The open-ad name is therefore
        // present from the start, and the gate in effect waits for the config fetch, the consent
        // answer and the age answer.
        onAddToListener("onOpenAdFinished");
        // The observer runs on the main thread and only while the activity is at least started, so
        // names added while stopped are delivered on return. Each change re-runs the check, so any
        // change after the gate opens starts another timer; jump's flag keeps navigation to one.
        listen.observe(this, new Observer<Set<String>>() {
            @Override
            public void onChanged(Set<String> obj) {
                NortarenConfig.log("changedValue", "changedValue=" + obj + "--size=" + obj.size());
                // Example: if the last name arrives 1200 ms after startDate, the delay is 3000 -
                // 1200 = 1800 ms; if it arrives at 4500 ms, the delay is -1500 and SplashThread
                // clamps it to 0.
                if (obj.contains("fetchConfig") && obj.contains("onGDPRcompleted") && obj.contains("onAfterAgeConsent") && obj.contains("onOpenAdFinished")) {
                    // wait out whatever is left of the minimum splash time
                    long delayP = SPLASH_DELAY - (new Date().getTime() - startDate.getTime());
                    (new SplashActivity.SplashThread(delayP)).start();
                }
            }
        });
    }

    /**
     * Adds onAfterAgeConsent whatever age is given and whether or not it was updated. It is
     * started only from the GDPR callback, so the age check always follows consent.
     */
    private void onCheckAge() {
        new AgeUtils(this, new IAfterAgeConsent() {
            @Override
            public void ageOfConsent(int age, boolean updated) {
                onAddToListener("onAfterAgeConsent");
            }
        }, false).ask();
    }

    private void onCheckGDPR() {

        // RondaGameConfig is initialized with the default shared preferences before the consent
        // request starts.
        RondaGameConfig.getInstance().init(PreferenceManager.getDefaultSharedPreferences(this), "Options");

        new GDPRUtils(this, null, false, new IAfterGDPR() {
            @Override
            public void completed(boolean canRequestAdsA) {
                // The result is stored before the name is added, because onInitCompleted, reached
                // through the gate, reads BDGameConfig.canRequestAds.
                canRequestAds = BDGameConfig.canRequestAds = canRequestAdsA;
                onAddToListener("onGDPRcompleted");
                onCheckAge();
            }
        }).consentRequest();
    }

    /**
     * May be called from any thread; the update is moved to the UI thread because
     * MutableLiveData.setValue must run there. A fresh copy of the set is stored instead of
     * changing the old one in place. Adding a name that is already present still calls setValue,
     * so the observer is still notified.
     */
    @Override
    public void onAddToListener(final String nameListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NortarenConfig.log(TAG, "SplashActivity " + nameListener);
                Set<String> set = new HashSet<>();
                if (listen.getValue() != null)
                    set = new HashSet<>(listen.getValue());

                set.add(nameListener);
                listen.setValue(set);
            }
        });
    }

    /**
     * Reached only from SplashThread after the gate opens. With consent, jump waits for the ads
     * SDK initialization callback, which first asks the application to load an ad; without consent
     * it jumps at once.
     */
    protected void onInitCompleted() {
        try {
            NortarenConfig.log("jump", "onInitCompleted canRequestAds = " + this.canRequestAds);
            if (BDGameConfig.canRequestAds) {
                MobileAds.initialize(SplashActivity.this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        NortarenConfig.log("Admob", "onInitializationComplete ");
                        ((BDApplicationExt) getApplication()).loadAd(SplashActivity.this);
                        jump();
                    }
                });
                // The ad request configuration is chosen by network name and applied right after
                // initialization is requested, without waiting for its callback.
                if ("huawei".equals(BDGameConfig.adsNetwork)) {
                    AdManager.setHuaweiConfiguration(this);
                } else {
                    AdManager.setAdmobConfiguration(this);
                }
            } else {
                jump();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every path reaches onFetchConfigCompleted once, including a thrown exception (the complete
     * listener runs on failure too), so the startup chain never stalls here. The listeners are
     * tied to this activity.
     */
    private void fetchConfig() {
        try {
            // Bundled defaults are set first, so reads return values even when the fetch fails or
            // no fetch has succeeded yet.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // 5 * 60 * 60 = 18000 seconds, or five hours; within that window fetchAndActivate
            // serves cached values instead of fetching again.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(5 * 60 * 60)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            NortarenConfig.log("fetchConfig", "onComplete");
                            onFetchConfigCompleted();
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    NortarenConfig.log("fetchConfig", "onFailure:" + e.getMessage());
                }
            });
        } catch (Throwable t) {
            NortarenConfig.log(TAG, "mFirebaseRemoteConfig Ex");
            onFetchConfigCompleted();
        }
    }

    /**
     * Order matters: parameters are copied into BDGameConfig before the name is added and before
     * the consent request starts, so later steps see the fetched values.
     */
    protected void onFetchConfigCompleted() {
        getConfigParameters();
        onAddToListener("fetchConfig");
        onCheckGDPR();
    }

    /**
     * Copies Remote Config values into BDGameConfig. The banner and reward flags are true only for
     * the string true in any letter case; for example, TRUE gives true and yes gives false.
     */
    private void getConfigParameters() {
        Long currentVersionNumber = mFirebaseRemoteConfig.getLong("version");
        final String privacyLink = mFirebaseRemoteConfig.getString("privacy_link");
        String showBannerAd = mFirebaseRemoteConfig.getString("SHOW_BANNER_AD");
        String showRewardAd = mFirebaseRemoteConfig.getString("SHOW_REWARD_AD");
        String gdprAgeConfirm = mFirebaseRemoteConfig.getString("GDPR_AGE_CONFIRM");
        Boolean gdprAdmobPartners = mFirebaseRemoteConfig.getBoolean("GDPR_ADMOB_PARTNERS");
        Long gdprAgeMinValue = mFirebaseRemoteConfig.getLong("GDPR_AGE_MIN_VALUE");

        String idBanner = mFirebaseRemoteConfig.getString("AD_ID_BANNER");
        String idInterstitial = mFirebaseRemoteConfig.getString("AD_ID_INTERSTITIAL");

        Boolean facebookConnect = mFirebaseRemoteConfig.getBoolean("FACEBOOK_CONNECT");
        BDGameConfig.getInstance().setFacebookConnect(facebookConnect);

        BDGameConfig.getInstance().setAdContentRating(mFirebaseRemoteConfig.getString("AD_CONTENT_RATING"));

        BDGameConfig.getInstance().setAppVersion(currentVersionNumber);

        BDGameConfig.getInstance().setAdIdBanner(idBanner);
        BDGameConfig.getInstance().setAdIdInterstitial(idInterstitial);

        BDGameConfig.getInstance().setGDPRAgeConfirm(gdprAgeConfirm);
        BDGameConfig.getInstance().setGDPRAgeMinValue(gdprAgeMinValue);
        BDGameConfig.getInstance().setGDPRAdmobPartners(gdprAdmobPartners);

        BDGameConfig.getInstance().setPrivacyLink(privacyLink);

        String huaweiAdSplash = mFirebaseRemoteConfig.getString("HW_SPLASH_AD");
        String huaweiAdBanner = mFirebaseRemoteConfig.getString("HW_BANNER_ID");
        String huaweiAdInterstitial = mFirebaseRemoteConfig.getString("HW_INTERSTITIAL_ID");
        String huaweiAdReward = mFirebaseRemoteConfig.getString("HW_REWARD_ID");

        BDGameConfig.getInstance().setHwiAdSplash(huaweiAdSplash);
        BDGameConfig.getInstance().setHwiAdBanner(huaweiAdBanner);
        BDGameConfig.getInstance().setHwiAdInterstitial(huaweiAdInterstitial);
        BDGameConfig.getInstance().setHwiAdReward(huaweiAdReward);

        BDGameConfig.SHOW_BANNER_ADS = "true".equalsIgnoreCase(showBannerAd);
        BDGameConfig.SHOW_REWARD_ADS = "true".equalsIgnoreCase(showRewardAd);

        // Same fallback as in onCreate, now applied to the activated values.
        BDGameConfig.adsNetwork = mFirebaseRemoteConfig.getString("ADS_NETWORK");
        if (!"admob".equals(BDGameConfig.adsNetwork) && !"yodo1".equals(BDGameConfig.adsNetwork)) {
            BDGameConfig.adsNetwork = "admob";
        }
        NortarenConfig.log(TAG, "BDGameConfig.adsNetwork=" + BDGameConfig.adsNetwork);

        // If the value cannot be read, TIME_REWARD_ADS keeps its previous value.
        try {
            BDGameConfig.TIME_REWARD_ADS = mFirebaseRemoteConfig.getLong("TIME_REWARD_ADS");
        } catch (Exception e) {

        }
    }

    /**
     * Setting hasPaused before startActivity turns any later call into a no-op, so repeated gate
     * timers or callbacks open AppActivity only once; finish removes the splash from the back
     * stack.
     */
    private void jump() {
        NortarenConfig.log(TAG, "jump hasPaused: " + hasPaused);
        if (!hasPaused) {
            hasPaused = true;
            NortarenConfig.log(TAG, "jump into application");
            Intent intent = new Intent(SplashActivity.this, AppActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        NortarenConfig.log(TAG, "SplashActivity onStop.");
        // Blocks jump while the splash is not visible, so navigation is never started from the
        // background.
        hasPaused = true;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        NortarenConfig.log(TAG, "SplashActivity onRestart.");
        super.onRestart();
        // Cleared after super.onRestart and followed by jump, so returning to the splash navigates
        // at once, whether or not all startup names have arrived.
        hasPaused = false;

        jump();
    }

    @Override
    protected void onDestroy() {
        NortarenConfig.log(TAG, "SplashActivity onDestroy.");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        NortarenConfig.log(TAG, "SplashActivity onPause.");
        super.onPause();
    }

    @Override
    protected void onResume() {
        NortarenConfig.log(TAG, "SplashActivity onResume.");
        super.onResume();
    }


    /**
     * Loaded, failed and dismissed all add the same onOpenAdFinished name, so any one of them
     * satisfies the open-ad part of the gate.
     */
    @Override
    public void onOpenAdDismissed() {
        onAddToListener("onOpenAdFinished");
    }

    @Override
    public void onOpenAdFailed() {
        onAddToListener("onOpenAdFinished");
    }

    @Override
    public void onOpenAdLoaded() {
        onAddToListener("onOpenAdFinished");
    }


    @Override
    public void onOpenAdShowed() {
        // onOpenAdShowed is not one of the four names the gate checks, so this only triggers the
        // observer's check again.
        onAddToListener("onOpenAdShowed");
    }

    @Override
    public void onAdStart() {
        AppOpenStart = true;
    }

    /**
     * No thread is created: start posts to a Handler on the calling thread's looper, which here is
     * the main thread because the observer runs there.
     */
    private class SplashThread {

        private long delay;

        private SplashThread(long delayP) {
            delay = delayP;
            NortarenConfig.log("Thread-start", "delayP=" + delayP);

            // A negative delay means the minimum has already passed, so it is clamped to 0 and the
            // post runs as soon as possible.
            if (delay < 0)
                delay = 0;
        }

        public void start() {
            NortarenConfig.log("Thread-start", "this.delay=" + delay);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NortarenConfig.log("Thread-start", "run");
                    onInitCompleted();
                }
            }, delay);
            NortarenConfig.log("Thread-start", "2");
        }
    }

}
