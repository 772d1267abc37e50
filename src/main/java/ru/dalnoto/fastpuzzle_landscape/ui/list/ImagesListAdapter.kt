/*
 * Binds a list of tasks to card views in a RecyclerView, showing each task's title, a resized
 * asset image and saved progress read back from shared preferences. The adapter takes the task
 * list, grid size and preferences from MainActivity once, at construction. Card image size is
 * unknown until a card is laid out, so holders created before that register a one-shot global
 * layout listener that stores the container size in the adapter and loads the image. Later binds
 * load directly with that stored size. Clicks hand the bound TaskState to the ItemClickListener.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.list

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import ru.dalnoto.fastpuzzle_landscape.Constants
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.model.TaskState
import ru.dalnoto.fastpuzzle_landscape.ui.MainActivity
import ru.dalnoto.fastpuzzle_landscape.ui.util.UiUtils

import timber.log.Timber

class ImagesListAdapter(val activity: MainActivity, val itemClickListener: ItemClickListener) : RecyclerView.Adapter<ImagesListAdapter.TaskViewHolder>() {

    /**
     * Shared by every holder and 0 until the first card's layout pass fills them; while the width
     * is 0, onBindViewHolder skips image loading.
     */
    var cardViewWidth = 0
    var cardViewHeight = 0
    var dataArray: List<TaskState>
    val taskSize: Point
    var settings: SharedPreferences?

    init {
        // Throws NullPointerException if the activity's data list is still null, so the activity
        // must fill dataList before creating the adapter.
        dataArray = (activity.dataList ?: throw NullPointerException())
        taskSize = activity.taskSize
        settings = activity.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE)
    }

    override fun getItemCount(): Int {
        return dataArray.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.images_list_item, parent, false)
        return TaskViewHolder(this, v, itemClickListener)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        if (Timber.treeCount() > 0) Timber.d("onBindViewHolder width:$cardViewWidth height:$cardViewHeight")
        // The key combines the position with the grid columns and rows, so progress is kept apart
        // per task and per grid size; with no preferences or no saved entry, every indicator is
        // hidden.
        val jsonState = settings?.getString(getPreferencesStateName(position, taskSize.x, taskSize.y),
            null)

        if (jsonState != null) {  // Извлекаем объект TaskState из JSON при каждой прорисовке
            val state = Gson().fromJson(jsonState, TaskState::class.java)
            // Progress shows only strictly between 0 and 100: completed 42 gives "42%", while 0
            // and 100 hide both the text and the puzzle icon.
            if (state.completed > 0 && state.completed < 100) {
                holder.txtCompleted.visibility = View.VISIBLE
                holder.imgPuzzle.visibility = View.VISIBLE
                holder.txtCompleted.text = state.completed.toString() + "%"
            }
            else {
                holder.txtCompleted.visibility = View.GONE
                holder.imgPuzzle.visibility = View.GONE
            }

            // Only a finish value equal to true shows the finished icon and the elapsed timer,
            // formatted by UiUtils.
            if (state.finish == true) {
                holder.imgFinished.visibility = View.VISIBLE
                holder.txtTime.visibility = View.VISIBLE
                holder.txtTime.text = UiUtils.convertSecondsToHMmSs(state.timer)
            }
            else {
                holder.imgFinished.visibility = View.GONE
                holder.txtTime.visibility = View.GONE
            }
        }
        else {
            // Each view is reset explicitly because recycled holders may still show another task's
            // state.
            holder.txtCompleted.visibility = View.GONE
            holder.imgPuzzle.visibility = View.GONE
            holder.imgFinished.visibility = View.GONE
            holder.txtTime.visibility = View.GONE
        }

        // The click handler and the layout listener both read this to find the task this holder
        // shows.
        holder.holderPosition = position

        holder.txtTitle.text = dataArray[position].title
        // Until the layout width is known, the image is loaded by the holder's global layout listener.
        if (cardViewWidth > 0) {
            Picasso.get()
                .load(Constants.ASSETS_PATH + dataArray[position].image)
                .resize(cardViewWidth, cardViewHeight)
                .into(holder.taskImage)
        }
    }

    /**
     * State is found only if it was saved under a key built from the same format, position,
     * columns and rows.
     */
    fun getPreferencesStateName(task_num: Int, cols: Int, rows: Int): String {
        return String.format(Constants.ASSETS_STATE_PREF, task_num, cols, rows)
    }

    /**
     * Keeps the last bound position, since clicks and the deferred image load both index dataArray
     * with it.
     */
    class TaskViewHolder(val adapter: ImagesListAdapter, itemView: View, val itemClickListener: ItemClickListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var holderPosition = 0
        var globalLayoutListener: MyGlobalListenerClass

        @BindView(R.id.cardView) lateinit var cardView: CardView
        @BindView(R.id.clCardViewContainer) lateinit var clCardViewContainer: ConstraintLayout
        @BindView(R.id.imgFinished) lateinit var imgFinished: ImageView
        @BindView(R.id.imgPuzzle) lateinit var imgPuzzle: ImageView
        @BindView(R.id.taskImage) lateinit var taskImage: ImageView
        @BindView(R.id.txtTitle) lateinit var txtTitle: TextView
        @BindView(R.id.txtTime) lateinit var txtTime: TextView
        @BindView(R.id.txtCompleted) lateinit var txtCompleted: TextView

        init {
            // The listener is created for every holder but registered only while the adapter has
            // no width yet, so holders created after the first layout rely on onBindViewHolder
            // alone.
            globalLayoutListener = MyGlobalListenerClass(adapter)
            // The @BindView fields must be filled here, before clCardViewContainer is used two
            // lines below.
            ButterKnife.bind(this, itemView)
            itemView.setOnClickListener(this)
            if (adapter.cardViewWidth == 0) {  // Load data when we know layout width for Picasso
                clCardViewContainer.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            }
        }

        override fun onClick(v: View) {
            // Uses the position stored at bind time rather than asking the RecyclerView.
            itemClickListener.OnItemClick(adapter.dataArray[holderPosition])
        }

        /**
         * Runs after layout, when the container width is real; holderPosition must already have
         * been set by onBindViewHolder.
         */
        inner class MyGlobalListenerClass(val adapter: ImagesListAdapter) : ViewTreeObserver.OnGlobalLayoutListener { // Load data when we know layout width for Picasso

            override fun onGlobalLayout() {
                if (Timber.treeCount() > 0) Timber.d("onGlobalLayout position:" + holderPosition + " " + clCardViewContainer.width + "x" + clCardViewContainer.height + " px " + "txtTitle:" + txtTitle.text)
                adapter.cardViewWidth = clCardViewContainer.width
                // Height is derived as 16:9 with integer division; for example, width 1080 gives
                // 1080 * 9 / 16 = 607.
                adapter.cardViewHeight = adapter.cardViewWidth * 9 / 16
                // Removes itself so it fires once per holder, and the stored size then serves all
                // later binds.
                clCardViewContainer.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)

                Picasso.get() // Load image for first time
                    .load(Constants.ASSETS_PATH + adapter.dataArray[holderPosition].image)
                    .resize(adapter.cardViewWidth, adapter.cardViewHeight)
                    .into(taskImage)
            }
        }
    }
}
