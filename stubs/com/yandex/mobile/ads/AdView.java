package com.yandex.mobile.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: a banner is a plain strip the height of its
 * size; a load succeeds, reported on the main thread.
 */
public class AdView extends View {
    private AdSize adSize = AdSize.BANNER_320x50;
    private AdEventListener adEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setBlockId(String blockId) {
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    /**
     * Always reports a load one main-loop turn later, never a failure as the SDK can.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adEventListener != null) adEventListener.onAdLoaded();
        });
    }

    public void pause() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
                (int) (adSize.height * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFFFD54F);
    }
}
