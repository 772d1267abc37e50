package ru.dalnoto.fastpuzzle_landscape

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import com.squareup.picasso.PicassoProvider

import java.io.File
import java.io.FileOutputStream

import kotlin.system.exitProcess

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import ru.dalnoto.fastpuzzle_landscape.ui.MainActivity

/**
 * The start: Robolectric stands in for Android. It creates App and the manifest's provider,
 * launches MainActivity, lets the main looper run, and writes what the window shows to
 * target/start.png. Run by `mvn test-compile exec:java@start`; surefire leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the ads config arrive, if it is served, and what it starts run.
        repeat(20) {
            // The real sleep lets network threads deliver, and idle runs what they posted; 20
            // rounds take about 2 seconds.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val window = activity.window.decorView
        // createBitmap throws when the window has not been laid out and has zero width or height.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val png = File("target/start.png").absoluteFile
        // PNG is lossless, so the quality of 100 is ignored.
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The window is in $png")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Running through JUnitCore keeps the Robolectric runner, which this test needs
            // outside surefire.
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            // A non-zero exit status lets the build fail when the test fails.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
