/*
 * Assigns each view field of a TaskViewHolder by finding its view in the item layout by id and
 * expected type, and lets that binding be released once. The constructor does all the lookups in
 * one pass, while unbind only clears the reference to the holder.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.list

import android.view.View

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import android.widget.ImageView
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import ru.dalnoto.fastpuzzle_landscape.R

class `ImagesListAdapter$TaskViewHolder_ViewBinding`(target: ImagesListAdapter.TaskViewHolder, source: View) : Unbinder {

    private var target: ImagesListAdapter.TaskViewHolder? = null

    init {
        this.target = target
        // Every field is required: a missing id or a view of the wrong type makes the lookup fail,
        // and the quoted field name identifies which one.
        target.cardView = Utils.findRequiredViewAsType<CardView>(source, R.id.cardView, "field 'cardView'", CardView::class.java)
        target.clCardViewContainer = Utils.findRequiredViewAsType<ConstraintLayout>(source, R.id.clCardViewContainer, "field 'clCardViewContainer'", ConstraintLayout::class.java)
        target.imgFinished = Utils.findRequiredViewAsType<ImageView>(source, R.id.imgFinished, "field 'imgFinished'", ImageView::class.java)
        target.imgPuzzle = Utils.findRequiredViewAsType<ImageView>(source, R.id.imgPuzzle, "field 'imgPuzzle'", ImageView::class.java)
        target.taskImage = Utils.findRequiredViewAsType<ImageView>(source, R.id.taskImage, "field 'taskImage'", ImageView::class.java)
        target.txtTitle = Utils.findRequiredViewAsType<TextView>(source, R.id.txtTitle, "field 'txtTitle'", TextView::class.java)
        target.txtTime = Utils.findRequiredViewAsType<TextView>(source, R.id.txtTime, "field 'txtTime'", TextView::class.java)
        target.txtCompleted = Utils.findRequiredViewAsType<TextView>(source, R.id.txtCompleted, "field 'txtCompleted'", TextView::class.java)
    }

    override fun unbind() {
        // A second call throws. The first only drops the holder reference and leaves the view
        // fields assigned.
        this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
    }
}
