package ma.solverel.store.ads;

import static ma.solverel.modules.config.NortarenConfig.log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

import ma.solverel.modules.app.INortarenAdActivity;
import ma.solverel.modules.app.INortarenMenuActivity;
import ma.solverel.modules.app.INortarenSplashActivity;
import ma.solverel.modules.config.BDGameConfig;

/** Loads app open ads and shows them when the app comes to the foreground. */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
	
	private static final String LOG_TAG = "AppOpenManager";
	
	private static final String AD_UNIT_TEST_ID = "ca-app-pub-3940256099942544/9257395921";
	private AppOpenAd appOpenAd = null;
	private boolean isLoadingAd = false;
	private boolean isShowingAd = false;
	private long 	loadTime = 0;
	
	/**
	 * Set on the first shown ad and never reset. With FB_AD_APP_OPEN_ONCE on, this limits showing
	 * to once per manager instance.
	 */
	private boolean isAdShowAtLeastOneTime = false;
	
	private final Application myApplication;
	private Activity currentActivity;
	
	/**
	 * Constructor.
	 *
	 * @param myApplication application whose activities and process lifecycle are observed
	 */
	public AppOpenManager(Application myApplication) {
		log(LOG_TAG, "appOpenAd=" + appOpenAd);
		this.myApplication = myApplication;
		// The activity callbacks keep currentActivity up to date. The process observer triggers
		// onStart each time the app returns to the foreground.
		this.myApplication.registerActivityLifecycleCallbacks(this);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}
	
	/**
	 * Does nothing while a load is in flight, while an unexpired ad is held, or when ads may not
	 * be requested. The ad unit id comes from the remote config key APP_OPEN_AD_ID.
	 */
	public void loadAd(final INortarenAdActivity nortarenAdActivity) {
		if (isLoadingAd || isAdAvailable()) 
			return;
		if(!BDGameConfig.canRequestAds) return;
		// Set before the async load, and cleared in both callbacks, so overlapping calls cannot
		// start a second load.
		isLoadingAd = true;
		setTestAdDevices();
		FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		String appOpenAdId = mFirebaseRemoteConfig.getString("APP_OPEN_AD_ID");
		log(LOG_TAG, "TestAds:false");
		log(LOG_TAG, "appOpenAdId:"+appOpenAdId);
		AppOpenAd.load(
			        myApplication, appOpenAdId, getAdRequest(),
					new AppOpenAd.AppOpenAdLoadCallback() {
						@Override
						public void onAdLoaded(AppOpenAd ad) {
							appOpenAd = ad;
							isLoadingAd = false;
							// Start of the 4-hour validity window checked by isAdAvailable.
							loadTime = (new Date()).getTime();
							log(LOG_TAG, "NortarenAd:appOpenAd:" + appOpenAd);
							nortarenAdActivity.onOpenAdLoaded();
						}
	
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							log(LOG_TAG, "NortarenAd:OpenAd:" + loadAdError);
							isLoadingAd = false;
							nortarenAdActivity.onOpenAdFailed();
						}
				   });
	}
	
	private void showAdIfAvailable() {
		try {
			log(LOG_TAG, "showAdIfAvailable currentActivity = "+currentActivity);
			if (!(currentActivity instanceof INortarenAdActivity)) 
				return;
			// Retrieve current activity.
			log(LOG_TAG, "showAdIfAvailable 2 ");
			INortarenAdActivity nortarenAdActivity = (INortarenAdActivity) currentActivity;
			boolean appOpenEnabled = FirebaseRemoteConfig.getInstance().getBoolean("FB_AD_APP_OPEN_ENABLE");
			log(LOG_TAG, "showAdIfAvailable appOpenEnabled = "+appOpenEnabled);
			if(!appOpenEnabled) {
				nortarenAdActivity.onOpenAdFailed();
				return;
			}
			log(LOG_TAG, "currentActivity="+currentActivity);
			// Only menu and splash activities show the ad; any other ad activity receives
			// onOpenAdFailed.
			if(! ((nortarenAdActivity instanceof INortarenMenuActivity) || (nortarenAdActivity instanceof INortarenSplashActivity))) {
				nortarenAdActivity.onOpenAdFailed();
				return;
			}
			
			boolean appOpenAdShowOnce = FirebaseRemoteConfig.getInstance().getBoolean("FB_AD_APP_OPEN_ONCE");
			// Returns without notifying the activity, unlike the earlier gates.
			if(appOpenAdShowOnce && isAdShowAtLeastOneTime ){
				log(LOG_TAG, "appOpenAdShowOnce ");
				return;
			}
			
			log(LOG_TAG, "isShowingAd:"+isShowingAd);
			log(LOG_TAG, "isAdAvailable():"+isAdAvailable());
			// If the app open ad is already showing, do not show the ad again.
			if (isShowingAd) {
				log(LOG_TAG, "The app open ad is already showing.");
				return;
			}
			// If the app open ad is not available yet, load the ad and return.
			if (!isAdAvailable()) {
				log(LOG_TAG, "The app open ad is not ready yet.");
				// The ad is not shown on this foreground event. The activity hears of a load it
				// starts through onOpenAdLoaded or onOpenAdFailed; loadAd starts none while a load
				// is in flight or ads may not be requested, and then nothing is sent.
				loadAd(nortarenAdActivity);
				return;
			}
			
			log(LOG_TAG, "Will show ad.");
			
			FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// Set the reference to null so isAdAvailable() returns false.
					appOpenAd = null;
					log(LOG_TAG,"onAdDismissedFullScreenContent nortarenAdActivity="+nortarenAdActivity);
					nortarenAdActivity.onOpenAdDismissed();
					isShowingAd = false;
					// Runs after appOpenAd is nulled; otherwise isAdAvailable would still be true
					// and loadAd would return at once.
					loadAd(nortarenAdActivity);
				}
				
				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					log(LOG_TAG,"onAdFailedToShowFullScreenContent: " + adError.getMessage());
					nortarenAdActivity.onOpenAdFailed();
					appOpenAd = null;
					isShowingAd = false;
					loadAd(nortarenAdActivity);
				}
				
				@Override
				public void onAdShowedFullScreenContent() {
					log(LOG_TAG,"onAdShowedFullScreenContent" );
					isAdShowAtLeastOneTime = true;
					nortarenAdActivity.onOpenAdShowed();
				}
			};
			// Set before show so that activities started or resumed during the ad do not replace
			// currentActivity.
			isShowingAd = true;
			appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
			appOpenAd.show(currentActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setTestAdDevices()
	{
	}	
	
	private synchronized AdRequest getAdRequest()
	{
		return new AdRequest.Builder().build();
	}
	
	/**
	 * Utility method to check if ad was loaded less than n hours ago.
	 *
	 * @param numHours
	 * @return true if the ad was loaded less than numHours hours ago
	 */
	private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
		// For example, an ad loaded 3h59m ago gives 14,340,000 ms, which is below 4 × 3,600,000 =
		// 14,400,000, so it is still valid.
		long dateDifference = (new Date()).getTime() - this.loadTime;
		long numMilliSecondsPerHour = 3600000;
		return (dateDifference < (numMilliSecondsPerHour * numHours));
	}
	
	/**
	 * Check if ad exists and can be shown.
	 *
	 * The ad is valid for 4 hours.
	 */
	private boolean isAdAvailable() {
		return (appOpenAd != null) && wasLoadTimeLessThanNHoursAgo(4);
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		log(LOG_TAG, "onActivityStarted activity="+ activity);
		if(!isShowingAd)
			currentActivity = activity;
	}
	
	@Override
	public void onActivityResumed(Activity activity) {
		log(LOG_TAG, "onActivityResumed activity="+ activity);
		if(!isShowingAd)
			currentActivity = activity;
	}
	
	@Override
	public void onActivityStopped(Activity activity) {
	}
	
	@Override
	public void onActivityPaused(Activity activity) {
	}
	
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) { 
		log(LOG_TAG, "onActivityDestroyed activity=" + activity);
		// Cleared on any activity's destruction, whichever one it is. Until the next start or
		// resume, showAdIfAvailable then returns at its instanceof check.
		currentActivity = null;
	}

	@Override
	public void onStart(LifecycleOwner owner) {
		// onAdStart is sent before the show attempt, so the activity is told of the foreground
		// event even when no ad follows.
		DefaultLifecycleObserver.super.onStart(owner);
		log(LOG_TAG, "onStart currentActivity " + currentActivity);
		if(currentActivity instanceof INortarenAdActivity)
			((INortarenAdActivity)currentActivity).onAdStart();
		else
			log(LOG_TAG, "onStart currentActivity not INortarenAdActivity ");
		showAdIfAvailable();
		log(LOG_TAG, "onStart 2");
	}
	
}
