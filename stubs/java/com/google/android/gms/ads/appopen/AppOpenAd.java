// Stand-in for the Google Mobile Ads SDK (AdMob) class com.google.android.gms.ads.appopen.AppOpenAd.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * An app open ad. A load with an ad unit id gives one; showing it opens a full-screen dialog with
 * the word "Ad" on a solid colour, which the person closes with a tap or back.
 */
public class AppOpenAd {

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad; the callback is told on the main looper. An empty id fails. */
    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(
                        LoadAdError.ERROR_CODE_INVALID_REQUEST, "Missing ad unit ID."));
            } else {
                loadCallback.onAdLoaded(new AppOpenAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Shows the ad over the activity; an ad shows at most once. */
    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown || activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(shown ? 1 : 3,
                        shown ? "The ad has already been shown." : "The activity cannot show the ad."));
            }
            return;
        }
        shown = true;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView label = AdView.placeholder(activity, 48);
        label.setContentDescription("Ad " + adUnitId);
        label.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(label);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(d -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }

    /** Hears how an app open ad load ends. */
    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
