/*
 * Activity-bound helpers for screen size, view IDs, dp conversion, random colours, alerts and time
 * text. The companion keeps a single instance, which create must set before instance is read.
 */
package ru.dalnoto.fastpuzzles.ui.util

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.util.DisplayMetrics

import java.util.concurrent.atomic.AtomicInteger

class UiUtils(val context: AppCompatActivity) {

    private val sNextGeneratedId: AtomicInteger = AtomicInteger(1)
    private var scale = context.getResources().getDisplayMetrics().density

    val pixelsScreenSize:Point
        get() {
            val dm = DisplayMetrics()
            context.getWindowManager().getDefaultDisplay().getMetrics(dm)
            return Point(dm.widthPixels, dm.heightPixels)
        }

    /**
     * A compare-and-set loop returns the current value and advances it. IDs run from 1 to
     * 0x00FFFFFF and then wrap back to 1.
     */
    fun generateViewId():Int {
        while (true) {
            val result = this.sNextGeneratedId.get()
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            var newValue = result + 1
            if (newValue > 0x00FFFFFF) newValue = 1 // wrap around at max
            if(this.sNextGeneratedId.compareAndSet(result, newValue)) {
                return result
            }
        }
    }

    fun dpToPixels(dp: Int) : Int{
        // Truncates the result. For example, with density 2.75, 10 dp gives 27.5, which becomes
        // 27.
        return (dp * scale).toInt()
    }

    fun randomColor() : Int{
        // Math.random() is below 1, so each channel falls in 0..254.
        val r = (Math.random() * 255).toInt()
        val g = (Math.random() * 255).toInt()
        val b = (Math.random() * 255).toInt()
        return Color.rgb(r,g,b)
    }

    fun showAlert(title:String, text:String, cancelable: Boolean){
        val alertDlgBuilder = AlertDialog.Builder(context)
        alertDlgBuilder.setTitle(title)
            .setMessage(text)
            .setCancelable(cancelable)
            .setNegativeButton("ОК",
                DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })
        val alertDlg = alertDlgBuilder.create()
        alertDlg.show()
    }
    companion object {
        lateinit var instance: UiUtils

        fun create(context: AppCompatActivity) {
            instance = UiUtils(context)
        }

        /**
         * Hours wrap at 24, and the hour field is shown only from 3600 s up. Examples: 125 gives
         * "02:05"; 3725 gives "1:02:05"; 90000 gives "1:00:00".
         */
        fun convertSecondsToHMmSs(seconds: Long): String {
            val s = seconds % 60
            val m = seconds / 60 % 60
            val h = seconds / (60 * 60) % 24
            return if (seconds >= 3600)
                String.format("%d:%02d:%02d", h, m, s)
            else
                String.format("%02d:%02d", m, s)
        }
    }
}
