package ru.dalnoto.fastpuzzles

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import ru.dalnoto.fastpuzzles.ads.Utility

class App : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files
        // load.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Hands the application context to Utility once, before any activity uses it.
        Utility.setCtx( this)
    }
}
