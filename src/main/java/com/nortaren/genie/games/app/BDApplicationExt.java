/*
 * Decides at application start whether to create an app-open ad manager. It uses two Firebase
 * Remote Config values and a launch counter kept in the default shared preferences. loadAd later
 * forwards to the manager only if one was created.
 */
package com.nortaren.genie.games.app;

import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ma.solverel.modules.app.INortarenAdActivity;
import ma.solverel.modules.config.NortarenConfig;
import ma.solverel.store.ads.AppOpenManager;

public class BDApplicationExt extends MultiDexApplication {

	private AppOpenManager appOpenManager;

	@Override
	public void onCreate() {
		super.onCreate();

		try {

			// A remote value of 0 (for example when the key was never set) falls back to a
			// threshold of 3.
			int appOpenFirst = FirebaseRemoteConfig.getInstance().getLong("FB_AD_APP_OPEN_FIRST") != 0L ?
					(int) FirebaseRemoteConfig.getInstance().getLong("FB_AD_APP_OPEN_FIRST") : 3;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BDApplicationExt.this);
			int appOpenAdFirst = prefs.getInt("appOpenAdFirst", 0);

			NortarenConfig.log("appOpenAdFirst", " appOpenAdFirst=" + appOpenAdFirst);

			// Remote config disable / enable app open ad Admob
			if (FirebaseRemoteConfig.getInstance().getBoolean("FB_AD_APP_OPEN_ENABLE")) {
				// The counter only moves while the enable flag is true. With threshold 3, launches
				// seeing counts 0 to 3 each increment it, reaching 4. The next launch sees 4 > 3
				// and creates the manager, and the counter then stops changing.
				if (appOpenAdFirst > appOpenFirst) {
					// only once the app has been opened more than the configured number of times
					appOpenManager = new AppOpenManager(BDApplicationExt.this);

				} else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("appOpenAdFirst", ++appOpenAdFirst);
					editor.apply();
				}
			}
		} catch (Throwable e) {
			// Any failure leaves appOpenManager null, so loadAd silently does nothing for this
			// process.
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}

	}

	/**
	 * Has no effect unless onCreate created the manager.
	 */
	public void loadAd(INortarenAdActivity mainActivity) {
		if (appOpenManager != null) {
			appOpenManager.loadAd(mainActivity);
		}
	}
}
