/*
 * Wraps one inflated tile view and tracks which tile it now shows against its fixed home number
 * num. A tile is in place only when currentTileNum equals num. Border and mask overlays are shown
 * or hidden by fade animations.
 */
package ru.dalnoto.fastpuzzles.model

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import ru.dalnoto.fastpuzzles.R

class TileInfo (val view: View, val num:Int, var currentTileNum: Int, var x:Int, var y:Int) {

    lateinit var imgTile: ImageView
    lateinit var imgBorder: ImageView
    lateinit var imgMask: ImageView

    init {
        imgTile = view.findViewById(R.id.imgTile)
        imgBorder = view.findViewById(R.id.imgBorder)
        imgMask = view.findViewById(R.id.imgMask)
        // Starts with the mask faded out, so it is hidden from creation.
        showTileMask(false, 0)
    }

    fun isValid():Boolean = num == currentTileNum

    fun getTileDrawable():Drawable = imgTile.drawable
    fun setTileBitmap(bitmap:Bitmap) { imgTile.setImageBitmap(bitmap)}

    fun setTileDrawable(drawable: Drawable) { imgTile.setImageDrawable(drawable) }

    fun showTileBorder(show:Boolean, duration:Long = -1) = showSpecialView(imgBorder, show, duration)
    fun showTileMask(show:Boolean, duration: Long = -1) = showSpecialView(imgMask, show, duration)

    fun showSpecialView(view: View, show:Boolean, duration:Long = -1) {
        val anim = if (show) R.anim.fade_in else R.anim.fade_out
        val animation:Animation = AnimationUtils.loadAnimation(view.context, anim)
        // Keeps the end state of the fade, so the overlay stays shown or hidden afterwards.
        animation.fillAfter = true
        // A negative value keeps the resource's own duration; 0 makes the fade instant.
        if (duration >= 0) animation.duration = duration
        view.startAnimation(animation)
    }
}
