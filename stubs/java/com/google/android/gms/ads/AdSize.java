// Stand-in for the Google Mobile Ads SDK (AdMob) class com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/** A banner size in dp; SMART_BANNER takes the screen's width and a height set by the screen's height. */
public final class AdSize {

    /** Width that fills the screen. */
    public static final int FULL_WIDTH = -1;
    /** Height chosen from the screen's height. */
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in dp, or FULL_WIDTH. */
    public int getWidth() {
        return width;
    }

    /** Height in dp, or AUTO_HEIGHT. */
    public int getHeight() {
        return height;
    }

    /**
     * An anchored banner for landscape: the given width, and a height of 15% of the screen's short
     * side, kept between 50 and 90 dp.
     */
    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int shortSideDp = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        int adHeight = Math.max(50, Math.min(90, Math.round(shortSideDp * 0.15f)));
        return new AdSize(width, adHeight);
    }

    /** Width in pixels on this screen. */
    int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width == FULL_WIDTH ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    /** Height in pixels; AUTO_HEIGHT is 32 dp up to 400 dp of screen height, 50 up to 720, else 90. */
    int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = height;
        if (height == AUTO_HEIGHT) {
            float screenDp = metrics.heightPixels / metrics.density;
            heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        return Math.round(heightDp * metrics.density);
    }
}
