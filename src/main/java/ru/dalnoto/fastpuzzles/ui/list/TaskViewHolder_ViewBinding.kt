/*
 * Fills a TaskViewHolder's view fields by looking up ids in the item view, and acts as an Unbinder
 * whose unbind may succeed only once.
 */
package ru.dalnoto.fastpuzzles.ui.list

import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.cardview.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import ru.dalnoto.fastpuzzles.R

class `ImagesListAdapter$TaskViewHolder_ViewBinding` @UiThread constructor(
        target: ImagesListAdapter.TaskViewHolder,
        view: View
): Unbinder {
    /**
     * Nullable so that unbind can mark the bindings as cleared.
     */
    private var target: ImagesListAdapter.TaskViewHolder? = target


    /**
     * Each lookup throws if the id is absent from the view or the view found has another type, so
     * the layout must hold all eight ids with these classes; the quoted field name goes into that
     * error message.
     */
    init {
        target.cardView = Utils.findRequiredViewAsType(view, R.id.cardView,
                "field 'cardView'", CardView::class.java)
        target.clCardViewContainer = Utils.findRequiredViewAsType(view, R.id.clCardViewContainer,
                "field 'clCardViewContainer'", ConstraintLayout::class.java)
        target.imgFinished = Utils.findRequiredViewAsType(view, R.id.imgFinished,
                "field 'imgFinished'", ImageView::class.java)
        target.imgPuzzle = Utils.findRequiredViewAsType(view, R.id.imgPuzzle,
                "field 'imgPuzzle'", ImageView::class.java)
        target.taskImage = Utils.findRequiredViewAsType(view, R.id.taskImage,
                "field 'taskImage'", ImageView::class.java)
        target.txtTitle = Utils.findRequiredViewAsType(view, R.id.txtTitle,
                "field 'txtTitle'", TextView::class.java)
        target.txtTime = Utils.findRequiredViewAsType(view, R.id.txtTime, "field 'txtTime'", TextView::class.java)
        target.txtCompleted = Utils.findRequiredViewAsType(view, R.id.txtCompleted,
                "field 'txtCompleted'", TextView::class.java)
    }

    /**
     * Only drops the holder reference; the view fields assigned above keep their values. A second
     * call finds target null and throws.
     */
    override fun unbind() {
        if (target == null) throw IllegalStateException("Bindings already cleared.")

        this.target = null
    }
}
