/*
 * Sets the global Mobile Ads request configuration from consent values kept in preferences, and
 * loads a banner into an overlay on an activity. The static configuration methods are independent
 * of any instance. They start from the current global configuration, tighten or relax content
 * rating and child-directed tags, then write it back. Instances hold the banner type and unit id;
 * loadBanner creates the AdView, sizes it from that type, and adds a full-screen wrapper to the
 * activity that shows the ad once it loads.
 */
package com.nortaren.genie.games.util;

import static com.google.android.gms.ads.RequestConfiguration.MAX_AD_CONTENT_RATING_G;
import static com.google.android.gms.ads.RequestConfiguration.MAX_AD_CONTENT_RATING_MA;
import static com.google.android.gms.ads.RequestConfiguration.MAX_AD_CONTENT_RATING_PG;
import static com.google.android.gms.ads.RequestConfiguration.MAX_AD_CONTENT_RATING_T;
import static com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
import static com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
import static com.google.android.gms.ads.RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.nortaren.genie.games.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import ma.solverel.modules.ads.NortarenAdSize;
import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.config.NortarenConfig;

public class AdManager {

	/**
	 * Static, so every instance shares it; each constructor call replaces it, and the static
	 * getAdSize reads it, so getAdSize needs an AdManager to have been built first.
	 */
	private static Activity activity;
	AdView mAdView;
	private String bannerId;
	private String nortarenAdSize;

	public static void setAdmobConfigurationChildren(Context context) {
		// The stored flag defaults to true, so a missing preference leaves the global
		// configuration untouched.
		boolean mAgeConfirmed = BDGameConfig.getPrefBoolean(context, context.getString(R.string.consent_age), true);
		NortarenConfig.log("CONSENT", "mAgeConfirmed=" + mAgeConfirmed);

		if (mAgeConfirmed) {
			return;
		}

		// Construct configuration and request objects.
		RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
		builder.setMaxAdContentRating(MAX_AD_CONTENT_RATING_G);
		builder.setTagForChildDirectedTreatment(TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);

		boolean isInEEA = BDGameConfig.getPrefBoolean(context, context.getString(R.string.in_eea), false);
		NortarenConfig.log("CONSENT", "isInEEA=" + isInEEA);
		if (isInEEA) {
			builder.setTagForUnderAgeOfConsent(TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
		}

		// Set the  configuration.
		MobileAds.setRequestConfiguration(builder.build());
	}

	public static void setAdmobConfiguration(Context context) {
		// A missing AgeConsent defaults to 0, which the check below treats as under 18.
		int mAgeConsent = BDGameConfig.getPrefInt(context, "AgeConsent", 0);
		// Construct configuration and request objects.
		RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
		boolean isInEEA = BDGameConfig.getPrefBoolean(context, context.getString(R.string.in_eea), false);
		builder.setMaxAdContentRating(MAX_AD_CONTENT_RATING_G);
		// Example: age 17 gives a child-directed G rating, plus the under-age tag when in the EEA.
		// Age 18 turns off child-directed treatment and takes the rating from BDGameConfig. If
		// that rating matches none of G, PG, T or MA, the G set above stays.
		if (mAgeConsent < 18) {
			builder.setTagForChildDirectedTreatment(TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
			if (isInEEA) {
				builder.setTagForUnderAgeOfConsent(TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
			}
		} else {
			builder.setTagForChildDirectedTreatment(TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
			if (MAX_AD_CONTENT_RATING_G.equals(BDGameConfig.getInstance().getAdContentRating())) {
				builder.setMaxAdContentRating(MAX_AD_CONTENT_RATING_G);
			} else if (MAX_AD_CONTENT_RATING_PG.equals(BDGameConfig.getInstance().getAdContentRating())) {
				builder.setMaxAdContentRating(MAX_AD_CONTENT_RATING_PG);
			} else if (MAX_AD_CONTENT_RATING_T.equals(BDGameConfig.getInstance().getAdContentRating())) {
				builder.setMaxAdContentRating(MAX_AD_CONTENT_RATING_T);
			} else if (MAX_AD_CONTENT_RATING_MA.equals(BDGameConfig.getInstance().getAdContentRating())) {
				builder.setMaxAdContentRating(MAX_AD_CONTENT_RATING_MA);
			}
		}

		// Set the  configuration.
		MobileAds.setRequestConfiguration(builder.build());
	}

	public static void setHuaweiConfigurationChildren(Context context) {

	}

	public static void setHuaweiConfiguration(Context context) {
		BDGameConfig.getPrefInt(context, "AgeConsent", 0);
	}


	/**
	 * Only stores the values; nothing is shown until loadBanner is called.
	 */
	public AdManager(Activity activity, String nortarenAdSize, String bannerId) {
		AdManager.activity = activity;
		this.nortarenAdSize = nortarenAdSize;
		this.bannerId = bannerId;

	}

	/**
	 * A plain request with no extras.
	 */
	public static synchronized AdRequest getAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		return builder.build();
	}

	/**
	 * Converts the screen width from pixels to dp for the adaptive size, e.g. 1080 px at density
	 * 2.625 gives 411 dp.
	 */
	public static AdSize getAdSize() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density);
		return AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}

	public void loadBanner() {
		try {
			Log.d("NORTAREN ADS ", " 11 ");

			mAdView = new AdView(activity);

			// Compared by enum name; any other value, including null, falls through to a standard
			// banner.
			if (NortarenAdSize.SMART_BANNER.name().equals(nortarenAdSize)) {
				mAdView.setAdSize(AdSize.SMART_BANNER);
			} else if (NortarenAdSize.ADAPTIVE_BANNER.name().equals(nortarenAdSize)) {
				AdSize size = getAdSize();
				mAdView.setAdSize(size);
			} else {
				mAdView.setAdSize(AdSize.BANNER);
			}
			mAdView.setAdUnitId(bannerId);
			// The wrapper fills the screen and centers its child at the top, so the banner
			// overlays the activity's existing content.
			final RelativeLayout rl = new RelativeLayout(activity);
			rl.setGravity(Gravity.CENTER | Gravity.TOP);
			RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT
			);
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mAdView.loadAd(getAdRequest());
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The ad view is attached only on the first successful load; later loads just
					// redraw, so it is never added twice.
					if (rl.getChildCount() == 0) {
						RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						rl.addView(mAdView, wrapParams);
					}
					rl.invalidate();
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					super.onAdFailedToLoad(loadAdError);
				}
			});

			// The empty wrapper is attached right away and stays empty until onAdLoaded adds the
			// ad.
			activity.addContentView(rl, adViewParams);

			NortarenConfig.log("NORTAREN ADS ", " 22 ");
		} catch (Exception e) {
			// Failures are only printed, leaving the activity without a banner.
			e.printStackTrace();
		}
	}

}
