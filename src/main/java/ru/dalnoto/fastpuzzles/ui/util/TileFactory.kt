/*
 * Inflates a tile_item view and gives it fixed-size ConstraintLayout params, ready to be added to
 * a ConstraintLayout.
 */
package ru.dalnoto.fastpuzzles.ui.util

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View

import ru.dalnoto.fastpuzzles.R

class TileFactory(val activity: Activity) {
    fun createTile(width:Int, height:Int): View{
        val params = ConstraintLayout.LayoutParams(width,height)
        val llyt = activity.layoutInflater.inflate(R.layout.tile_item, null)
        llyt.setLayoutParams(params)
        return llyt
    }
}
