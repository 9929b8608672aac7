// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the native ad's view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    private View iconView, headlineView, bodyView, callToActionView, priceView, storeView, starRatingView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getIconView() {
        return iconView;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public View getPriceView() {
        return priceView;
    }

    public View getStoreView() {
        return storeView;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    /**
     * Empty here; the real view registers the ad with its asset views for click and impression
     * tracking.
     */
    public void setNativeAd(NativeAppInstallAd ad) {
    }
}
