/*
 * Wires the consent screen's buttons on top of GDPRViewManagerImpl and builds the HTML partner
 * list it displays. init binds agree, disagree and back: agree and disagree each store a
 * personalized or non-personalized status with the consent SDK, record the age answer in
 * preferences according to ageConfirmation, then call onFinish. The public static adProviders
 * list, never assigned in this class, feeds getNetworksString. save puts the current step and age
 * flag into a Bundle.
 */
package com.nortaren.genie.games.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.List;

import ma.solverel.modules.R;
import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.consent.GDPRViewManagerImpl;
import ma.solverel.modules.consent.IOnFinishView;

public class GDPRViewManager extends GDPRViewManagerImpl {
	/**
	 * Read only by getNetworksString; null or empty makes the list fall back to a single partner
	 * help link.
	 */
	public static List<AdProvider> adProviders;

	GDPRViewManager(Activity activity, boolean isCheckAgeScreen) {
		super(activity, isCheckAgeScreen);
	}

	@Override
	public void save(Bundle bundle) {
		bundle.putInt("KEY_STEP", mCurrentStep);
		bundle.putBoolean("KEY_AGE_CONFIRMED", mAgeConfirmed);
	}

    /**
     * Needs the inflated screen, since it looks up btAgree, btDisagree and btBack in view.
     */
    public void init(View view, IOnFinishView iOnFinishView) {
        super.init(view);
        Button btAccept = view.findViewById(R.id.btAgree);
        Button btNo = view.findViewById(R.id.btDisagree);
		btAccept.setOnClickListener(view1 -> {
			// Agree does nothing until isAgeValid passes; disagree has no such check.
			if (!isAgeValid(view)) {
				return;
			}
			ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
			consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
			// AGE_MSG always stores consent_age true, AGE_ASK stores the user's answer; both store
			// AgeConsent 20 when the age is confirmed and 10 otherwise. Any other ageConfirmation
			// value writes no age preferences.
			if("AGE_MSG".equals(ageConfirmation)){
				BDGameConfig.savePrefBoolean(activity, activity.getString(R.string.consent_age), true);
				if(mAgeConfirmed){
					BDGameConfig.savePrefInt(activity,"AgeConsent", 20);
				} else {
					BDGameConfig.savePrefInt(activity,"AgeConsent", 10);
				}
			}else if("AGE_ASK".equals(ageConfirmation)){
				BDGameConfig.savePrefBoolean(activity, activity.getString(R.string.consent_age), mAgeConfirmed);
				if(mAgeConfirmed){
					BDGameConfig.savePrefInt(activity,"AgeConsent", 20);
				} else {
					BDGameConfig.savePrefInt(activity,"AgeConsent", 10);
				}
			}
			onFinish(iOnFinishView);
		});
		btNo.setOnClickListener(view1 -> {
			ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
			consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
			if("AGE_MSG".equals(ageConfirmation)){
				BDGameConfig.savePrefBoolean(activity, activity.getString(R.string.consent_age), true);
				if(mAgeConfirmed){
					BDGameConfig.savePrefInt(activity,"AgeConsent", 20);
				} else {
					BDGameConfig.savePrefInt(activity,"AgeConsent", 10);
				}
			}else if("AGE_ASK".equals(ageConfirmation)){
				BDGameConfig.savePrefBoolean(activity, activity.getString(R.string.consent_age), mAgeConfirmed);
				if(mAgeConfirmed){
					BDGameConfig.savePrefInt(activity,"AgeConsent", 20);
				} else {
					BDGameConfig.savePrefInt(activity,"AgeConsent", 10);
					// Only disagree with AGE_ASK and an unconfirmed age reaches this; it calls the
					// AdManager children method matching BDGameConfig.adsNetwork.
					if("huawei".equals(BDGameConfig.adsNetwork)){
						AdManager.setHuaweiConfigurationChildren(activity);
					} else {
						AdManager.setAdmobConfigurationChildren(activity);
					}
				}
			}
			onFinish(iOnFinishView);
		});
		View back = view.findViewById(R.id.btBack);
		back.setOnClickListener(view1 -> {
			// Back returns to step 0 and redraws the pages.
			mCurrentStep = 0;
			updateSelectedPage();
		});
    }

	/**
	 * Builds an anchor whose target is the provider's privacy policy URL and whose text is its
	 * name.
	 */
	private String getHtmlLink(AdProvider provider) {
        return "<a href=\"" + provider.getPrivacyPolicyUrlString() + "\">" + provider.getName() + "</a>";
    }
	
	@Override
	protected String getNetworksString() {
		// Generate a list of ad service providers
		StringBuilder listPartnersHtml = new StringBuilder();
		listPartnersHtml.append("<br>&#8226;&nbsp;");
		listPartnersHtml.append(getHtmlLink("AdMob", "https://policies.google.com/privacy"));

		// Providers are listed one by one only when adProviders has entries and GDPRAdmobPartners
		// is null or false; otherwise, or if a provider link throws, one help link is appended.
		// Example: two providers give the AdMob bullet followed by two indented sub-bullets.
		if (adProviders != null && !adProviders.isEmpty() && (BDGameConfig.getInstance().getGDPRAdmobPartners() == null || !BDGameConfig.getInstance().getGDPRAdmobPartners())) {
			try {
				for (AdProvider adProvider : adProviders) {
					listPartnersHtml.append("<br>").append("&nbsp;&nbsp;&#9702;&nbsp;").append(getHtmlLink(adProvider));
				}
			} catch (Exception e){
				listPartnersHtml.append(" (").append(getHtmlLink(activity.getString(R.string.gdpr_show_me_partners), "https://support.google.com/admob/answer/9012903")).append(")");
			}
		} else {
			listPartnersHtml.append(" (").append(getHtmlLink(activity.getString(R.string.gdpr_show_me_partners), "https://support.google.com/admob/answer/9012903")).append(")");
		}

		return listPartnersHtml.toString();
	}

	private String getHNetworksString() {
		return "";
	}
}
