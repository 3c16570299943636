// Stand-in for the Google Mobile Ads SDK (AdMob) class com.google.android.gms.ads.AdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view. A load with an ad unit id shows a placeholder ad, a solid block with the word
 * "Ad", sized to the ad size; a load without one fails. The listener is told on the main looper,
 * so one set just after loadAd still hears the result.
 */
public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Starts a load; the outcome arrives on the main looper. */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null) {
            throw new IllegalStateException("The ad size must be set before loadAd is called.");
        }
        final String unitId = adUnitId;
        mainHandler.post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(
                            LoadAdError.ERROR_CODE_INVALID_REQUEST, "Missing ad unit ID."));
                }
                return;
            }
            showPlaceholder();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    private void showPlaceholder() {
        removeAllViews();
        addView(placeholder(getContext(), 14), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The placeholder ad of banners and app open ads: the word "Ad" in white on solid blue. */
    public static TextView placeholder(Context context, int textSizeDp) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(0xFF1E88E5);
        return label;
    }

    /** Measures to the ad size (a full-width size takes the width offered, or the screen's). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width;
        if (adSize.getWidth() == AdSize.FULL_WIDTH
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec);
        }
        int height = resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
