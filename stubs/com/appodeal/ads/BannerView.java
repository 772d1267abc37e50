package com.appodeal.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in for the Appodeal SDK, which cannot be had here: the banner, a plain strip 50 dp high (90 dp
 * where 728x90 banners are on and the screen is wide enough), hidden until Appodeal shows it.
 */
public class BannerView extends View {
    public BannerView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Appodeal.use728x90 && width >= 728 * density ? 90 : 50;
        setMeasuredDimension(width, (int) (height * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat fill where the SDK shows an ad.
        canvas.drawColor(0xFF9575CD);
    }
}
