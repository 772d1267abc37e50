/*
 * Inflates a tile view from its layout without a parent and gives it ConstraintLayout parameters
 * of the requested pixel size, ready to add to a ConstraintLayout.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.util

import android.app.Activity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import ru.dalnoto.fastpuzzle_landscape.R

class TileFactory(val activity: Activity) {

    fun createTile(width: Int, height: Int) : View {
        val tileItem =
            activity.layoutInflater.inflate(R.layout.tile_item, null)

        val layoutParams = ConstraintLayout.LayoutParams(width, height)
        tileItem.layoutParams = layoutParams
        return tileItem
    }
}
