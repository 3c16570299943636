/*
 * Runs the ad-consent flow on a title-less screen. It inflates a progress overlay into the
 * consentPref container, hands that overlay and a completion callback to GDPRUtils, then starts
 * the request; whatever the outcome, the callback ends the activity together with its task.
 */
package com.nortaren.genie.games.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.nortaren.genie.games.R;
import com.nortaren.genie.games.util.GDPRUtils;
import com.nortaren.genie.games.util.IPreferenceActivity;

import ma.solverel.modules.consent.IAfterGDPR;

public class RondaConsentActivity extends AppCompatActivity implements IPreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consent_layout);

		RelativeLayout consentPref = findViewById(R.id.consentPref);

		// Inflated without a parent, so it has to be attached explicitly on the next line.
		RelativeLayout progressLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_pbar, null, false);
		consentPref.addView(progressLayout);
		progressLayout.setVisibility(View.VISIBLE);

		GDPRUtils gdprUtils = new GDPRUtils(this, progressLayout, true, new IAfterGDPR() {
			@Override
			public void completed(boolean consented) {
				finishAndRemoveTask();
			}
		});
		gdprUtils.consentRequest();
	}

}
