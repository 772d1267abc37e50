package com.yandex.mobile.ads.nativeads.template;

import android.content.Context;
import android.view.View;

import com.yandex.mobile.ads.nativeads.NativeGenericAd;

/**
 * Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: a plain view for a native ad.
 */
public class NativeBannerView extends View {
    public NativeBannerView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the SDK fills the view from the ad.
     */
    public void setAd(NativeGenericAd ad) {
    }
}
