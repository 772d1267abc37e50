/*
 * Activity-bound helper reached through a static instance that create() must set before use. It
 * converts dp to pixels using the density read at construction, reports the screen size, hands out
 * view ids and random colours, and shows simple alerts. The companion also formats a second count
 * as clock text.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.util

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.util.DisplayMetrics

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.util.concurrent.atomic.AtomicInteger

class UiUtils(val context: AppCompatActivity) {
    private var scale: Float = context.resources.displayMetrics.density
    companion object {

        /**
         * Reading this before create() throws UninitializedPropertyAccessException.
         */
        lateinit var instance : UiUtils
        fun create(context: AppCompatActivity) {
            instance = UiUtils(context)
        }

        /**
         * For 3725 seconds, h=1, m=2, s=5, giving "1:02:05"; 125 gives "02:05". Hours wrap at 24,
         * so 90000 gives "1:00:00".
         */
        fun convertSecondsToHMmSs(seconds: Long): String {
            val s = seconds % 60
            val m = seconds / 60 % 60
            val h = seconds / (60 * 60) % 24
            return if (seconds >= 3600) String.format("%d:%02d:%02d", h, m, s) else String.format(
                "%02d:%02d",
                m,
                s
            )
        }

    }
    private val sNextGeneratedId = AtomicInteger(1)

    fun getPixelsScreenSize(): Point {

        val metrics = DisplayMetrics()
        val wm = context.windowManager
        wm.defaultDisplay.getMetrics(metrics)
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * The compare-and-set loop returns the current value and advances the counter, retrying if
     * another thread changed it in between. Ids stay within 1..0x00FFFFFF.
     */
    fun generateViewId(): Int {
        while (true) {
            val result = sNextGeneratedId.get()
            var newValue = result + 1
            if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result
            }
        }
    }

    fun dpToPixels(dp: Int) : Int{
        // Truncates toward zero, so at density 1.5, 3 dp is 4.5 and becomes 4.
        val pixels = (dp * scale).toInt()
        return pixels
    }

    fun randomColor(): Int
    {
        // Math.random() is below 1, so each channel falls in 0..254.
        var R = (Math.random() * 255).toInt()
        var G = (Math.random() * 255).toInt()
        var B = (Math.random() * 255).toInt()

        return Color.rgb(R , G , B)
    }

    fun showAlert(title: String, text: String, cancelable: Boolean)
    {
        var builder =  AlertDialog.Builder(context)
        builder.setTitle(title)
            .setMessage(text)
            .setCancelable(cancelable)
            .setNegativeButton("\u041e\u041a",
                DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })
        val alert = builder.create()
        alert.show()
    }


}
