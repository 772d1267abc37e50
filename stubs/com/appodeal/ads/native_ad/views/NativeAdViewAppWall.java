package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.view.View;

import com.appodeal.ads.NativeAd;

/**
 * Stand-in for the Appodeal SDK, which cannot be had here: a plain view for a native ad.
 */
public class NativeAdViewAppWall extends View {
    public NativeAdViewAppWall(Context context) {
        super(context);
    }

    /**
     * Ignored here; the SDK fills the view from the ad.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
