/*
 * Fills a list of puzzle cards from the activity's task list. Each card gets a progress overlay,
 * read from SharedPreferences as Gson JSON under a key built from the position and the task size.
 * The card image size is unknown until a holder's container is laid out. A global layout listener
 * then records the width, derives a 16:9 height into adapter fields shared by all holders, and
 * loads that holder's image; later binds use the stored size to load images directly. Clicks
 * report the item at the holder's last bound position to the ItemClickListener.
 */
package ru.dalnoto.fastpuzzles.ui.list

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import ru.dalnoto.fastpuzzles.Constants
import ru.dalnoto.fastpuzzles.R
import ru.dalnoto.fastpuzzle_landscape.model.TaskState
import ru.dalnoto.fastpuzzle_landscape.ui.MainActivity
import ru.dalnoto.fastpuzzles.ui.util.UiUtils

import timber.log.Timber

class ImagesListAdapter(
    val activity: MainActivity,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<ImagesListAdapter.TaskViewHolder>() {
    /**
     * Read once at construction; throws if the activity's dataList is still null, so the activity
     * must fill it before creating the adapter.
     */
    var dataArray: List<TaskState> = activity.dataList!!
    val taskSize: Point = activity.taskSize
    var settings: SharedPreferences? = activity.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Stay 0 until a container has been laid out; while 0, onBindViewHolder skips the image load
     * and the layout listener loads it instead.
     */
    var cardViewWidth = 0
    var cardViewHeight = 0

    override fun getItemCount(): Int {
        return dataArray.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.images_list_item, parent, false)

        return TaskViewHolder(this, view, itemClickListener)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        if (Timber.treeCount() > 0) Timber.d("onBindViewHolder width:%d height:%d", cardViewWidth, cardViewHeight)
        // A missing key leads to the else branch, which hides every overlay; each branch sets all
        // four views so a recycled holder keeps no stale progress.
        if (settings?.getString(getPreferencesStateName(position, taskSize.x, taskSize.y), null) != null) {
            val state  = Gson().fromJson<TaskState>(settings?.getString(getPreferencesStateName(position, taskSize.x, taskSize.y), null), TaskState::class.java)
            // The percentage shows only strictly between 0 and 100, so a value of 0 or 100 hides
            // it.
            if (state.completed > 0 && state.completed < 100) {
                holder.txtCompleted.visibility = View.VISIBLE
                holder.imgPuzzle.visibility = View.VISIBLE
                holder.txtCompleted.text = state.completed.toString() + "%"
            } else {
                holder.txtCompleted.visibility = View.GONE
                holder.imgPuzzle.visibility = View.GONE
            }

            if (state.finish) {
                holder.imgFinished.visibility = View.VISIBLE
                holder.txtTime.visibility = View.VISIBLE
                holder.txtTime.text = UiUtils.convertSecondsToHMmSs(state.timer)
            } else {
                holder.imgFinished.visibility = View.GONE
                holder.txtTime.visibility = View.GONE
            }
        } else {
            holder.txtCompleted.visibility = View.GONE
            holder.imgPuzzle.visibility = View.GONE
            holder.imgFinished.visibility = View.GONE
            holder.txtTime.visibility = View.GONE
        }
        // Kept for onClick and the layout listener, which look items up by this index.
        holder.holderPosition = position
        holder.txtTitle.text = dataArray[position].title

        if (cardViewWidth > 0) {
            Picasso.get().load(Constants.ASSETS_PATH + dataArray[position].image)
                .resize(cardViewWidth, cardViewHeight)
                .into(holder.taskImage)
        }
    }

    /**
     * The list position serves as the task number, so saved and read keys follow the list order
     * and the current task size.
     */
    fun getPreferencesStateName(task_num: Int, cols: Int, rows: Int): String {
        return String.format(Constants.ASSETS_STATE_PREF, task_num, cols, rows)
    }

    class TaskViewHolder(val adapter: ImagesListAdapter, itemView: View, val itemClickListener: ItemClickListener)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var globalLayoutListener: MyGlobalListenerClass

        @BindView(R.id.cardView)
        lateinit var cardView: CardView
        @BindView(R.id.imgFinished)
        lateinit var imgFinished: ImageView
        @BindView(R.id.imgPuzzle)
        lateinit var imgPuzzle: ImageView
        @BindView(R.id.taskImage)
        lateinit var taskImage: ImageView
        @BindView(R.id.txtTitle)
        lateinit var txtTitle: TextView
        @BindView(R.id.txtTime)
        lateinit var txtTime: TextView
        @BindView(R.id.txtCompleted)
        lateinit var txtCompleted: TextView
        @BindView(R.id.clCardViewContainer)
        lateinit var clCardViewContainer: ConstraintLayout

        var holderPosition = 0

        /**
         * ButterKnife.bind must run before clCardViewContainer is touched, or the lateinit access
         * throws. The listener registers only while the shared width is still 0, so every holder
         * created before the first layout registers its own listener; each one overwrites the size
         * and loads its own image.
         */
        init {
            globalLayoutListener = MyGlobalListenerClass(adapter)
            ButterKnife.bind(this, itemView)
            itemView.setOnClickListener(this)
            if (adapter.cardViewWidth == 0) {
                clCardViewContainer.viewTreeObserver
                    .addOnGlobalLayoutListener(globalLayoutListener)
            }
        }

        /**
         * Uses holderPosition from the last bind, not the adapter's live position.
         */
        override fun onClick(view: View) {
            itemClickListener.OnItemClick(adapter.dataArray[holderPosition])
        }

        inner class MyGlobalListenerClass(val adapter: ImagesListAdapter) : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                /**
                 * display View sizes
                 */
                if (Timber.treeCount() > 0) Timber.d("onGlobalLayout position:" + holderPosition
                        + " " + clCardViewContainer.width + "x" + clCardViewContainer.height + " px" + " txtTitle:" + txtTitle.text)

                // The height uses integer division: a width of 1080 px gives 1080*9/16 = 607, with
                // 607.5 truncated.
                adapter.cardViewWidth = clCardViewContainer.width
                // 16:9 aspect ratio
                adapter.cardViewHeight = adapter.cardViewWidth * 9/16


                clCardViewContainer
                    .viewTreeObserver
                    .removeOnGlobalLayoutListener(globalLayoutListener) // remove listener so it is called only once
                // The image loads here because onBindViewHolder ran before the width was known and
                // skipped it; that bind already set holderPosition.
                Picasso.get().load(Constants.ASSETS_PATH + adapter.dataArray[holderPosition].image)
                    .resize(adapter.cardViewWidth, adapter.cardViewHeight)
                    .into(taskImage)
            }
        } // MyGlobalListenerClass
    } // TaskViewHolder

}
