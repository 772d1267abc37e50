/*
 * Sets up the process: MultiDex is installed when the base context attaches, then Utility gets the
 * application context.
 */
package ru.dalnoto.fastpuzzles

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import ru.dalnoto.fastpuzzle_landscape.ads.Utility

class App : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext so secondary dex classes are loadable before onCreate.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        Utility.setCtx( this)
    }
}
