package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the AppMetrica SDK, which cannot be had here: analytics are not sent anywhere.
 */
public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void activate(Context context, String apiKey) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
