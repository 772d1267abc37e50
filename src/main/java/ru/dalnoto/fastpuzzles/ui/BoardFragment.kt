/*
 * Runs a drag-and-drop tile puzzle: an asset image is center-cropped to the board, cut into equal
 * tiles and laid out either shuffled or in an order saved in shared preferences, and the player
 * swaps two tiles by dragging one onto the other. The grid's first global layout fixes the tile
 * size and calls fillGridTiles; each drop calls swapTileImages and then checkTaskCompleted, which
 * shows the finish panel and saves a finished state. A Handler on the main thread drives the
 * once-a-second clock and the short busy window of the invalid-tile highlight, and restarting or
 * going home cancels all of its messages. The board is written to preferences as JSON in
 * onDestroyView and read back by loadTaskState the next time the grid is filled.
 */
package ru.dalnoto.fastpuzzles.ui

import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.appcompat.app.AlertDialog
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.google.gson.Gson

import java.io.IOException
import java.io.InputStream

import ru.dalnoto.fastpuzzles.Constants
import ru.dalnoto.fastpuzzles.R
import ru.dalnoto.fastpuzzles.exts.random
import ru.dalnoto.fastpuzzles.model.TaskState
import ru.dalnoto.fastpuzzles.model.TileInfo
import ru.dalnoto.fastpuzzle_landscape.repo.AssetsRepo
import ru.dalnoto.fastpuzzle_landscape.ui.base.MyFragment
import ru.dalnoto.fastpuzzles.ui.util.FragmentsManager
import ru.dalnoto.fastpuzzles.ui.util.TileFactory
import ru.dalnoto.fastpuzzles.ui.util.UiUtils

import timber.log.Timber

class BoardFragment : MyFragment() {

    /**
     * Views bound by ButterKnife in onCreateView and released in onDestroyView; they must not be
     * touched outside that span.
     */
    @BindView(R.id.clContainer) lateinit var clContainer : ConstraintLayout
    @BindView(R.id.clPanel) lateinit var clPanel : ConstraintLayout
    @BindView(R.id.gdGrid) lateinit var gdGrid : GridLayout
    @BindView(R.id.btnBack) lateinit var btnBack : ImageView
    @BindView(R.id.btnRestart) lateinit var btnRestart : ImageView
    @BindView(R.id.txtTime) lateinit var txtTime : TextView
    @BindView(R.id.txtSteps) lateinit var txtSteps : TextView
    @BindView(R.id.btnPreview) lateinit var btnPreview : ImageView
    @BindView(R.id.btnBorders) lateinit var btnBorders : ImageView
    @BindView(R.id.btnCheck) lateinit var btnCheck : ImageView
    @BindView(R.id.clPreview) lateinit var clPreview : ConstraintLayout
    @BindView(R.id.imgPreview) lateinit var imgPreview : ImageView
    @BindView(R.id.incFinishDialog) lateinit var incFinishDialog : View
    @BindView(R.id.txtFinishTimeValue) lateinit var txtFinishTimeValue : TextView
    @BindView(R.id.txtFinishStepsValue) lateinit var txtFinishStepsValue : TextView
    @BindView(R.id.btnHome) lateinit var btnHome : Button
    @BindView(R.id.btnRepeat) lateinit var btnRepeat : Button
    @BindView(R.id.btnNext) lateinit var btnNext : Button

    var unbinder : Unbinder? = null
    /**
     * Grid size in pixels, taken from the first global layout. It is a field of the fragment, so a
     * later view of the same fragment reuses the stored value and does not measure again.
     */
    var gridSize : Point? = null
    var isGridLinesVisible = false

    /**
     * Reported to FragmentsManager in onStart as the fragment currently shown.
     */
    protected var fragment_idx = FragmentsManager.FRM_BOARD
    /**
     * Read when the fragment object is constructed, so FragmentsManager.activity must already be
     * set at that point; a null throws here.
     */
    protected val act = FragmentsManager.activity!!
    var assetsRepo: AssetsRepo? = null
    /**
     * Replaced in onCreateView by the image of the TaskState passed in the arguments, and again by
     * btnNext.
     */
    var TASK_IMAGE = "images/image13.jpg"
    /**
     * Tile size in pixels. It stays 0 until onGlobalLayout sets it, and fillGridTiles needs it set
     * first.
     */
    var TILE_WIDTH : Int = 0
    var TILE_HEIGHT : Int = 0
    var task_num: Int = 0
    var settings : SharedPreferences? = null
    var editor : SharedPreferences.Editor? = null
    val PREF_STATE_NAME = Constants.ASSETS_STATE_PREF
    /**
     * Message codes for mHandler; MSG_INVALID_ANI_FINISH ends the busy window that
     * showInvalidTiles opens.
     */
    val MSG_HIDE_INVALID_TILES = 1
    val MSG_INVALID_ANI_FINISH = 2
    val MSG_TIMER_FIRE = 3
    val DUR_INVALID_TILE_SHOW = 1000             //msecs
    val DUR_INVALID_ANIMATION = 200L             //msecs
    /**
     * Lower end of the 44 to 64 dp range that calcBetterTileSize tries.
     */
    val MIN_TILE_SIZE_DP = 44                    //dp
    /**
     * Columns and rows of the board. onCreateView takes them from the activity's task size;
     * onGlobalLayout computes them only when that value is not positive.
     */
    var maxCols = 3
    var maxRows = 3
    /**
     * Elapsed seconds shown in txtTime. It is saved with the board and restored by loadTaskState.
     */
    var timer : Long = 0
    var stepsCount: Int = 0
    /**
     * Reused by saveCurrentState each time; only num, timer, steps, tiles, completed and finish
     * are written here before it is turned into JSON.
     */
    var task : TaskState = TaskState()
    var isDropped = false
    var globalLayoutListener : MyGlobalListenerClass? = null
    var isFinished : Boolean = false
    var isStarted : Boolean = false
    /**
     * isInvalidVisible records whether invalid tiles are highlighted, and isInvalidBusy blocks
     * showInvalidTiles until the fade it started has run for DUR_INVALID_ANIMATION.
     */
    var isInvalidVisible = false
    var isPreviewVisible = false
    var isInvalidBusy = false

    /**
     * Runs on the thread that creates the fragment, so txtTime and the tiles are changed there.
     */
    private val mHandler : Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            when(msg.what) {
                // Shows the current count and then increments it, so the label always trails timer
                // by one. The message schedules itself again each second until something removes
                // MSG_TIMER_FIRE.
                MSG_TIMER_FIRE -> {
                    txtTime.text = UiUtils.convertSecondsToHMmSs(timer++)
                    this.sendEmptyMessageDelayed(MSG_TIMER_FIRE, 1000)
                }
                // Hides the highlight and keeps isInvalidBusy set for one more animation length
                // before it is cleared.
                MSG_HIDE_INVALID_TILES -> {
                    showInvalidTiles(false)
                    this.sendEmptyMessageDelayed(MSG_INVALID_ANI_FINISH, DUR_INVALID_ANIMATION)
                }
                MSG_INVALID_ANI_FINISH -> {
                    isInvalidBusy = false
                }
            }
        }
    }

    init {
        // Tells MyFragment which layout its onCreateView inflates.
        setLayout_res_id(R.layout.fragment_board)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if(Timber.treeCount() > 0)
            Timber.d( "onCreateView")
        setRootView(super.onCreateView(inflater, container, savedInstanceState))
        unbinder = ButterKnife.bind(this, getRootView()!!)


        // The arguments must hold a serializable TaskState under "state"; a missing bundle or key
        // throws here.
        val args : Bundle = arguments!!
        var taskState : TaskState = args.getSerializable("state") as TaskState
        TASK_IMAGE = taskState.image
        task_num = taskState.num

        // Board dimensions come from the activity, not from the passed state, so every task opened
        // here uses the current board size.
        maxCols = FragmentsManager.activity!!.taskSize.x
        maxRows = FragmentsManager.activity!!.taskSize.y

        txtTime.text = "00:00"
        txtSteps.text = "0"
        isFinished = false

        // Registered before the first layout pass; the listener builds the tiles once the grid has
        // a real size.
        globalLayoutListener = MyGlobalListenerClass()
        gdGrid.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        assetsRepo = AssetsRepo(getRootView()!!.context)

        btnBack.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                backToHome()
            }
        })

        btnRestart.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                // Confirmation dialog; only the positive button resets the board, and cancel
                // leaves the timer and tiles as they were.
                val builder = AlertDialog.Builder(getRootView()!!.context)
                builder.setTitle(resources.getString(R.string.board_restart_alert_title))
                    .setMessage(resources.getString(R.string.board_restart_alert_message))
                    .setCancelable(true)
                    .setPositiveButton(resources.getString(R.string.board_restart_alert_ok_button),
                        DialogInterface.OnClickListener {
                                dialog, id ->
                            // The saved state goes first, so that restartTask shuffles anew.
                            clearTaskState()
                            restartTask()
                            dialog.cancel()
                        })
                    .setNegativeButton(resources.getString(R.string.board_restart_alert_cancel_button),
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog.cancel()
                        })
                val alert = builder.create()
                alert.show()
            }
        })

        btnPreview.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                isPreviewVisible = !isPreviewVisible
                showImagePreview(isPreviewVisible)
            }
        })

        btnBorders.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                isGridLinesVisible = !isGridLinesVisible
                showGridLines(isGridLinesVisible)
            }
        })

        // Toggles the red marks on misplaced tiles; a click inside the busy window is ignored by
        // showInvalidTiles.
        btnCheck.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                showInvalidTiles(!isInvalidVisible)
            }
        })

        // Tapping the preview overlay closes it with a 200 ms fade.
        clPreview.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                showImagePreview(false, 200)
            }

        })

        btnHome.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                backToHome()
            }
        })

        // Replays the same image. checkTaskCompleted already saved this board as finished, so
        // loadTaskState finds nothing to resume and the tiles are shuffled again.
        btnRepeat.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                showFinishDialog(false)
                restartTask()
            }
        })

        btnNext.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Steps to the next entry of dataList and wraps after the last one; for example,
                // with 5 entries, task 4 is followed by task 0.
                task_num = if(task_num + 1 < FragmentsManager.activity?.dataList!!.size)  task_num + 1 else 0
                var newTaskState = FragmentsManager.activity?.dataList!!.get(task_num)
                TASK_IMAGE = newTaskState.image
                showFinishDialog(false)
                // If the new task has an unfinished save under the new key, restartTask resumes it
                // with its saved timer and steps instead of shuffling.
                restartTask()
            }

        })

        // A zero duration hides the overlays at once, so the player never sees them fade out on
        // entry.
        showImagePreview(false, 0)
        showFinishDialog(false, 0)

        return getRootView()
    }


    override fun onStart() {
        if(Timber.treeCount() > 0)
            Timber.d( "call onStart")

        super.onStart()
        FragmentsManager.curFragment = this.fragment_idx
        // Preferences and the editor are set up here, so loadTaskState and saveCurrentState can
        // only read or write after onStart; before that, settings and editor are null and nothing
        // is stored.
        isStarted = false
        settings = activity!!.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE)
        editor = settings?.edit()
        // Resets the flag only; the tile borders are not changed here.
        isGridLinesVisible = false
        // A finished board keeps its clock stopped.
        if(!isFinished) mHandler.sendEmptyMessageDelayed(MSG_TIMER_FIRE, 1000)

        FragmentsManager.activity?.hideAds()
    }

    override fun onStop() {
        if(Timber.treeCount() > 0)
            Timber.d( "call onStop")
        super.onStop()
        // Only the clock is stopped; a pending MSG_INVALID_ANI_FINISH can still arrive.
        mHandler.removeMessages(MSG_TIMER_FIRE)
    }

    override fun onDestroyView() {
        if(Timber.treeCount() > 0)
            Timber.d( "call onDestroyView")
        // The save must come before clearBoard, because it reads the tiles from the grid and
        // returns without writing once the grid is empty.
        saveCurrentState(isFinished)
        clearBoard()
        // A first layout or a fade still to come would reach the views after they are unbound.
        gdGrid.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        clPreview.clearAnimation()
        incFinishDialog.clearAnimation()
        unbinder?.unbind()
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        if(Timber.treeCount() > 0)
            Timber.d( "call onBackPressed")
        backToHome()
        // Returns true after handling the back press by going home.
        return true
    }

    /**
     * Builds the preference key from the format in Constants with the task number and the
     * activity's column and row counts, so the same image saved at different board sizes gets
     * different keys.
     */
    fun getPreferencesStateName() : String {
        return String.format(PREF_STATE_NAME,
            task_num,
            FragmentsManager.activity?.taskSize!!.x,
            FragmentsManager.activity?.taskSize!!.y)
    }

    /**
     * Returns the saved tile order, or an empty list when there is no preference object, no saved
     * entry, or the saved board was finished. An unfinished save also restores timer and
     * stepsCount as a side effect. For example, "3,0,2,1" gives [3, 0, 2, 1].
     */
    fun loadTaskState() : ArrayList<Int> {
        if(Timber.treeCount() > 0)
            Timber.d( "call loadTaskState")
        val settings = this.settings
        var tmpstr : String? = null

        if(settings != null)
            tmpstr = settings.getString(getPreferencesStateName(), null)

        val taskList : ArrayList<Int> = ArrayList(maxCols * maxRows)

        if(tmpstr != null) {
            val taskState: TaskState = Gson().fromJson(tmpstr, TaskState::class.java)
            if (!taskState.finish) {
                timer = taskState.timer
                stepsCount = taskState.steps

                // A non-number in the saved string makes toInt throw, and a null tiles field
                // throws at the !!.
                for (i in taskState.tiles!!.split(",")) {
                    taskList.add(i.toInt())
                }
            }
        }

        return taskList
    }

    /**
     * Writes the piece number in every cell in grid order, together with the clock, step count,
     * completion percent and finished flag, as JSON under the current key.
     */
    fun saveCurrentState(finished: Boolean = false) {
        if(Timber.treeCount() > 0)
            Timber.d( "call saveCurrentState")

        var taskList : String = ""
        // A board left before its first layout has no tiles, and what was saved stays.
        if(gdGrid.childCount == 0) return
        // Each piece is added with a leading comma, so the loop yields ",3,0,2,1" and substring(1)
        // below removes the first comma.
        for(i in 0..gdGrid.childCount - 1) {
            val tile : View = gdGrid.getChildAt(i)
            taskList += "," + (tile.tag as TileInfo).currentTileNum
        }

        taskList = taskList.substring(1)

        task.num = task_num
        task.timer = timer
        task.steps = stepsCount
        task.tiles = taskList
        task.completed = calcCompletedValue()
        task.finish = finished

        val jsonResult : String = Gson().toJson(task)

        editor?.putString(getPreferencesStateName(), jsonResult)
            ?.apply()
    }

    /**
     * Integer percent of tiles in place, rounded down; 4 valid out of 9 gives 400 / 9 = 44. An
     * empty grid would divide by zero, and saveCurrentState's early return keeps it away from that
     * case.
     */
    fun calcCompletedValue() : Int {
        var count: Int = 0
        for(i in 0..gdGrid.childCount - 1) {
            val tile : TileInfo = gdGrid.getChildAt(i).tag as TileInfo
            if(tile.isValid()) count ++
        }

        return count * 100 / gdGrid.childCount
    }

    fun backToHome() {
        if(Timber.treeCount() > 0)
            Timber.d( "call backToHome")
        act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
        // Clears every pending message, the clock and the busy reset alike, before the fragment is
        // replaced.
        mHandler.removeCallbacksAndMessages(null)

        FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)

        act.adm?.showInterstitial("Board", null)
    }

    /**
     * Order matters: clearBoard empties the grid before fillGridTiles adds the new tiles, and the
     * saved entry is removed only after fillGridTiles has had a chance to resume from it. The
     * board is then re-saved when the view is destroyed.
     */
    fun restartTask() {
        if(Timber.treeCount() > 0)
            Timber.d( "call restartTask")
        mHandler.removeCallbacksAndMessages(null)
        showImagePreview(false)
        timer = 0
        stepsCount = 0
        isFinished = false
        clearBoard()
        // timer and stepsCount were just set to 0, but fillGridTiles can overwrite them from an
        // unfinished save.
        fillGridTiles()
        clearTaskState()
        mHandler.sendEmptyMessageDelayed(MSG_TIMER_FIRE, 1000)
    }

    fun clearTaskState() {
        if(Timber.treeCount() > 0)
            Timber.d( "call clearTaskState")

        editor?.remove(getPreferencesStateName())
            ?.apply()
    }

    /**
     * Fills in the time and step count at the moment of the call, then fades the panel. It becomes
     * visible when a fade-in starts and goes GONE when a fade-out ends. A negative duration keeps
     * the length defined in the animation resource.
     */
    fun showFinishDialog(show: Boolean, duration: Long = 200) {

        if(Timber.treeCount() > 0)
            Timber.d( "call showFinishDialog show:" + show)

        txtFinishTimeValue.text = UiUtils.convertSecondsToHMmSs(timer)
        txtFinishStepsValue.text = stepsCount.toString()

        val animation = AnimationUtils.loadAnimation(incFinishDialog.context,
            if(show) R.anim.fade_in else R.anim.fade_out)
        // Keeps the final alpha after the animation ends; without it, a faded-out panel would snap
        // back until it is set to GONE.
        animation.fillAfter = true

        if(duration >= 0) {
            animation.duration = duration
        }

        animation.setAnimationListener(object:Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
                if(show) {
                    incFinishDialog.visibility = View.VISIBLE
                    incFinishDialog.isClickable = true
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                if(!show) {
                    incFinishDialog.visibility = View.GONE
                    incFinishDialog.isClickable = false
                }
            }
        })

        incFinishDialog.startAnimation(animation)

        // The clock stops whether the panel is shown or hidden; restartTask starts it again.
        mHandler.removeMessages(MSG_TIMER_FIRE)
    }

    fun clearBoard() {
        if(Timber.treeCount() > 0)
            Timber.d( "call clearBoard")
        isStarted = false
        isInvalidVisible = false
        gdGrid.removeAllViews()
        // Shows the time reached after any reset that came before, such as 0 when restarting.
        txtTime.text = UiUtils.convertSecondsToHMmSs(timer)
    }

    /**
     * Tries every size from 44 to 64 dp, converted to pixels, and keeps the one that leaves the
     * smallest sum of leftover width and height. The strict < keeps the smaller size on ties. For
     * example, at 1 px per dp, a 1000x600 grid gives 50, which leaves 0 + 0.
     */
    fun calcBetterTileSize(gridSize : Point) : Int {
        if(Timber.treeCount() > 0)
            Timber.d( "call calcBetterTileSize Point: " + gridSize.x + "x" + gridSize.y)
        var bestSize = MIN_TILE_SIZE_DP
        var bestTail = 1000

        val tail : Point = Point()

        for(i in MIN_TILE_SIZE_DP..(MIN_TILE_SIZE_DP + 20)) {
            var size : Int = UiUtils.instance.dpToPixels(i)
            tail.x = gridSize.x % (size)
            tail.y = gridSize.y % (size)
            if(tail.x + tail.y < bestTail) {
                bestTail = tail.x + tail.y
                bestSize = size
            }
        }
        return bestSize
    }

    /**
     * Returns null when the activity is gone or opening the asset throws IOException; use closes
     * the stream after decoding.
     */
    fun getBitmapFromAsset(filePath: String): Bitmap? {
        if(Timber.treeCount() > 0)
            Timber.d( "getBitmapFromAsset ${filePath}")
        val assetManager: AssetManager? = activity?.assets
        var bitmap: Bitmap? = null
        try {
            val strm: InputStream? = assetManager?.open(filePath)
            bitmap = strm?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
        }
        return bitmap
    }


    /**
     * Crops the bitmap around its center to the aspect ratio w:h and scales it by one factor to
     * about w x h. For example, 1000x500 to 600x600 takes the else branch: scale = 1.2, nw = 500,
     * px = 250, so a centered 500x500 square becomes 600x600. 500x1000 to 600x300 takes the first
     * branch: scale = 1.2, nh = 250, py = 375.
     */
    fun resizeBitmap(bitmap: Bitmap, w: Int, h: Int) : Bitmap {
        if(Timber.treeCount() > 0)
            Timber.d( "resizeBitmap ${w}x${h}")
        val sizeRatio : Float = bitmap.width.toFloat() / bitmap.height.toFloat()
        val needRatio : Float = w.toFloat() / h.toFloat()
        var scale : Float
        var px : Int = 0
        var py : Int = 0
        var nw : Int = bitmap.width
        var nh : Int = bitmap.height

        val matrix = Matrix()
        if(needRatio > sizeRatio) {
            scale = w / bitmap.width.toFloat()
            nh = (h / scale).toInt()
            py = (Math.abs(bitmap.height - nh)) / 2

        } else {
            scale = h / bitmap.height.toFloat()
            nw = (w / scale).toInt()
            px = Math.abs(bitmap.width - nw) / 2
        }

        matrix.postScale(scale, scale)

        return Bitmap.createBitmap(bitmap,
            px,
            py,
            nw,
            nh,
            matrix,
            true);
    }


    /**
     * px and py are a column and row of the board, not pixels; with tw = 100 and th = 80, cell
     * (2,1) is cut from x = 200, y = 80.
     */
    fun getTileImage(taskImage: Bitmap, tw: Int, th: Int, px: Int, py: Int) : Bitmap {
        if(Timber.treeCount() > 0)
            Timber.d( "getTileImage ${tw}x${th} (${px},${py})")
        return Bitmap.createBitmap(taskImage,
            px * tw,
            py * th,
            tw,
            th)
    }

    /**
     * Only the pictures and the current piece numbers move. The views stay in their grid cells
     * with their own num, so isValid can change for both tiles.
     */
    fun swapTileImages(tile1: TileInfo, tile2: TileInfo) {
        if(Timber.treeCount() > 0)
            Timber.d( "call swapTileImages Point: " + tile1.num + "x" + tile2.num)

        val num = tile1.currentTileNum
        val drw = tile1.getTileDrawable()
        tile1.setTileDrawable(tile2.getTileDrawable())
        tile1.currentTileNum = tile2.currentTileNum
        tile2.setTileDrawable(drw)
        tile2.currentTileNum = num
    }

    /**
     * Makes tiles visible again after a drag hid the one being moved.
     */
    fun showAllTiles() {
        if(Timber.treeCount() > 0)
            Timber.d( "call showAllTiles")
        for(i in 0..gdGrid.childCount - 1) {
            val tile : View = gdGrid.getChildAt(i)
            tile.visibility = View.VISIBLE
        }
    }

    fun showGridLines(visible: Boolean) {
        if(Timber.treeCount() > 0)
            Timber.d( "call showGridLines " + visible)

        for(i in 0..gdGrid.childCount - 1) {
            val tile : View = gdGrid.getChildAt(i)
            (tile.tag as TileInfo).showTileBorder(visible, DUR_INVALID_ANIMATION)
        }
    }

    /**
     * Changes only the misplaced tiles. Borders change with the mask only while the grid lines are
     * off, so hiding the marks does not remove borders the player turned on. Any call made within
     * DUR_INVALID_ANIMATION of the last one is ignored, and isInvalidVisible then keeps its old
     * value.
     */
    fun showInvalidTiles(show: Boolean) {
        if(Timber.treeCount() > 0)
            Timber.d( "call showInvalidTiles " + show)

        if(isInvalidBusy) return

        for(i in 0..gdGrid.childCount - 1) {
            val tile : View = gdGrid.getChildAt(i)
            val tileInfo : TileInfo = tile.tag as TileInfo
            if(!tileInfo.isValid()) {
                tileInfo.showTileMask(show, DUR_INVALID_ANIMATION)
                if(!isGridLinesVisible)
                    tileInfo.showTileBorder(show, DUR_INVALID_ANIMATION)
            }
        }

        mHandler.sendEmptyMessageDelayed(MSG_INVALID_ANI_FINISH, DUR_INVALID_ANIMATION)
        isInvalidBusy = true
        isInvalidVisible = show
    }

    /**
     * Fades the full-image overlay in or out the same way as the finish panel, records the new
     * state and shows the banner while the overlay is open.
     */
    fun showImagePreview(show: Boolean, duration: Long = 200) {
        if(Timber.treeCount() > 0)
            Timber.d( "call showImagePreview show:" + show)

        val animation = AnimationUtils.loadAnimation(this.context,
            if(show) R.anim.fade_in else R.anim.fade_out)
        animation.fillAfter = true
        animation.duration = duration

        animation.setAnimationListener(object:Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
                if(show) {
                    clPreview.visibility = View.VISIBLE
                    clPreview.isClickable = true
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                if(!show) {
                    clPreview.visibility = View.GONE
                    clPreview.isClickable = false
                }
            }
        })

        clPreview.startAnimation(animation)
        isPreviewVisible = show

        if(show) {
            FragmentsManager.activity?.adm?.showBanner()
        } else {
            FragmentsManager.activity?.adm?.hideBanner()
        }
    }

    /**
     * Builds a random permutation of 0 until maxCols * maxRows by taking a random remaining
     * element each round, for example [0,1,2,3] with index 2 taken first gives [2]. The result can
     * also come out already solved.
     */
    fun createListForRrandomizeTiles() : ArrayList<Int> {
        if(Timber.treeCount() > 0)
            Timber.d( "call createListForRrandomizeTiles")
        val result : ArrayList<Int> = ArrayList(maxCols * maxRows)
        val tiles : ArrayList<Int> = ArrayList(maxCols * maxRows)

        for (i in 0..(maxCols * maxRows) - 1) tiles.add(i)
        do {
            val rnd : Int = (0 until tiles.size).random()
            result.add(tiles[rnd])
            tiles.removeAt(rnd)
        } while(tiles.size > 0)

        return result
    }

    /**
     * Row-major order; with 3 columns, piece 7 is column 1, row 2.
     */
    fun translateTileNumToXY(nNum: Int) : Point {
        if(Timber.treeCount() > 0)
            Timber.d( "call translateTileNumToXY num:" + nNum)
        return Point(nNum % maxCols, nNum / maxCols)
    }

    /**
     * Needs TILE_WIDTH and TILE_HEIGHT from onGlobalLayout and an empty grid. The image is sized
     * to the whole board, and each cell gets the slice of the piece it currently holds, taken from
     * a saved order or a fresh shuffle.
     */
    fun fillGridTiles() {
        if(Timber.treeCount() > 0)
            Timber.d( "fillGridTiles")

        val imgSize : Point = Point(TILE_WIDTH * maxCols, TILE_HEIGHT * maxRows)
        if(Timber.treeCount() > 0)
            Timber.d( "IMG SIZE: ${imgSize.x}x${imgSize.y} px")
        var taskImg : Bitmap? = assetsRepo?.getBitmapFromAsset(TASK_IMAGE)!!
        // One pixel more than the tiles cover on each side, so the last row and column still fall
        // inside the bitmap if scaling rounds a side down.
        taskImg = resizeBitmap(taskImg!!, imgSize.x + 1, imgSize.y + 1)

        val factory : TileFactory = TileFactory(activity!!)

        var taskList : ArrayList<Int> = loadTaskState()

        if(taskList.size == 0) {
            timer = 0
            stepsCount = 0
            isFinished = false
            taskList = createListForRrandomizeTiles()
        }

        // GridLayout wraps children into rows of maxCols, which matches the row-major order used
        // by translateTileNumToXY and by the order that saveCurrentState writes.
        gdGrid.columnCount = maxCols

        // The list is used from the front, so cell i gets taskList[i]. A saved list shorter than
        // the board would run out and throw.
        for(i in 0..(maxCols * maxRows) - 1) {
            val pnt : Point = translateTileNumToXY(taskList[0])
            val tile : View = factory.createTile(TILE_WIDTH, TILE_HEIGHT)
            // The tile is given its cell index i, the piece it shows, and that piece's column and
            // row in the image.
            val tileInfo : TileInfo = TileInfo(tile,
                i,
                taskList[0],
                pnt.x,
                pnt.y)
            tileInfo.setTileBitmap(getTileImage(taskImg, TILE_WIDTH, TILE_HEIGHT, pnt.x, pnt.y))
            tile.tag = tileInfo
            tile.setOnTouchListener(MyTouchListener())
            tile.setOnDragListener(MyDragListener())
            gdGrid.addView(tile)
            taskList.removeAt(0)
        }

        // The preview is built from the same resized image the tiles were cut from.
        setPreviewImage(taskImg)
        txtSteps.text = stepsCount.toString()

     }

    /**
     * Shrinks both sides by the banner height and keeps the picture centered; for example, 900x600
     * with a 50 px banner gives 850x550. A missing ad manager throws at the !!.
     */
    fun setPreviewImage(bitmap: Bitmap) {
        if(Timber.treeCount() > 0)
            Timber.d( "call setPreviewImage")
        val bmi : Bitmap? = resizeBitmap(bitmap,
            bitmap.width - FragmentsManager.activity?.adm?.bannerHeight!!,
            bitmap.height- FragmentsManager.activity?.adm?.bannerHeight!!)

        imgPreview.setImageBitmap(bmi)
    }

    /**
     * Stops at the first misplaced tile. When all tiles are in place, it marks the board finished,
     * shows the panel, which also stops the clock, and saves with finish set so the next load
     * shuffles anew.
     */
    fun checkTaskCompleted() {
        if(Timber.treeCount() > 0)
            Timber.d( "call checkTaskCompleted")
        for(i in 0..gdGrid.childCount - 1) {
            val tile : TileInfo = gdGrid.getChildAt(i).tag as TileInfo
            if(!tile.isValid()) return
        }

        isFinished = true
        showFinishDialog(true)
        saveCurrentState(true)
    }
    
    /**
     * Builds the board once, after the grid first has a size, and then removes itself.
     */
    inner class MyGlobalListenerClass : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {

            if(Timber.treeCount() > 0)
                Timber.d( "onGlobalLayout ${gdGrid.width}x${gdGrid.height} px gridSize: ${gridSize}")
            if(!isStarted) {
                if (gridSize == null) gridSize = Point(gdGrid.width, gdGrid.height)

                // A non-positive column count lets the grid size decide: square tiles of the best
                // size, and as many as fit in each direction.
                if (!(maxCols > 0)) {
                    val bestSize: Int = calcBetterTileSize(gridSize!!)

                    maxCols = gridSize!!.x / bestSize
                    maxRows = gridSize!!.y / bestSize

                    if (Timber.treeCount() > 0) Timber.d( "Grid size ${maxCols}x${maxRows} (${maxCols * maxRows})")

                    TILE_WIDTH = bestSize
                    TILE_HEIGHT = bestSize
                } else {
                    // With fixed counts, tiles fill the grid and can be non-square; a 900x600 grid
                    // at 3x3 gives 300x200 tiles.
                    TILE_WIDTH = gridSize!!.x / maxCols
                    TILE_HEIGHT = gridSize!!.y / maxRows
                }

                fillGridTiles()

                // After filling, the grid wraps its tiles. Constraining it to both top and bottom,
                // and between the panel and the right edge, centers it in the space left over.
                val lptable: ConstraintLayout.LayoutParams =
                    ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT)

                gdGrid.layoutParams = lptable

                var set = ConstraintSet()
                set.clone(clContainer)

                set.connect(gdGrid.id, ConstraintSet.TOP, clContainer.id, ConstraintSet.TOP, 0)
                set.connect(gdGrid.id, ConstraintSet.LEFT, clPanel.id, ConstraintSet.RIGHT, 0)
                set.connect(gdGrid.id, ConstraintSet.BOTTOM, clContainer.id, ConstraintSet.BOTTOM, 0)
                set.connect(gdGrid.id, ConstraintSet.RIGHT, clContainer.id, ConstraintSet.RIGHT, 0)

                set.applyTo(clContainer)

                // Setting the flag and removing the listener stop later layout passes from
                // building the board a second time.
                isStarted = true
                gdGrid.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
            }

        }
    }


    /**
     * On a press, starts a system drag with the tile's own view as local state and hides the tile,
     * so its cell looks empty under the drag shadow. It returns true for press and release so it
     * keeps getting those events.
     */
    inner class MyTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if(Timber.treeCount() > 0)
                Timber.d( "onTouch ${event.action}")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if(Timber.treeCount() > 0)
                        Timber.d( "ACTION_DOWN")
                    val data : ClipData = ClipData.newPlainText("", "")
                    val shadowBuilder : View.DragShadowBuilder = View.DragShadowBuilder(v)
                    // startDragAndDrop exists from API 24; older systems use startDrag with the
                    // same arguments.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        v.startDragAndDrop(data, shadowBuilder, v, 0)
                    } else {
                        v.startDrag(data, shadowBuilder, v, 0)
                    }
                    v.visibility = View.INVISIBLE

                    // The red marks are cleared when a drag begins, unless showInvalidTiles is
                    // still inside its busy window.
                    if(isInvalidVisible){
                        showInvalidTiles(false)
                    }


                    isDropped = false
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    if(Timber.treeCount() > 0)
                        Timber.d( "ACTION_UP")
                    v.visibility = View.VISIBLE
                    return true
                }
            }

            return false
        }

    }

    /**
     * Every tile both starts drags and takes drops. Returning true for every event,
     * ACTION_DRAG_STARTED included, keeps each tile getting the events of that drag.
     */
    inner class MyDragListener : View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            val tile = event.localState as View
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED ->
                    if(Timber.treeCount() > 0)
                        Timber.d( "ACTION_DRAG_STARTED")
                DragEvent.ACTION_DRAG_ENTERED ->
                    if(Timber.treeCount() > 0)
                        Timber.d( "ACTION_DRAG_ENTERED")
                DragEvent.ACTION_DRAG_EXITED ->
                    if(Timber.treeCount() > 0)
                        Timber.d( "ACTION_DRAG_EXITED ")
                // v is the tile dropped on and tile is the one dragged. Dropping a tile on itself
                // still counts a step and swaps it with itself.
                DragEvent.ACTION_DROP -> {
                    if(Timber.treeCount() > 0)
                        Timber.d( "ACTION_DROP")
                    try {
                        if(!event.result) {
                            stepsCount++
                            txtSteps.text = stepsCount.toString()
                            tile.post(object : Runnable {
                                override fun run() {
                                    tile.visibility = View.VISIBLE
                                }

                            })
                            swapTileImages(v.tag as TileInfo, tile.tag as TileInfo)
                        }

                        val tileInfo : TileInfo = v.tag as TileInfo
                        if(Timber.treeCount() > 0)
                            Timber.d("DROP to ${tileInfo.x}x${tileInfo.y}")
                        if(Timber.treeCount() > 0)
                            Timber.d("${tileInfo.num} => ${tileInfo.currentTileNum}")

                        act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                        isDropped = true
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // Runs even if the swap threw, so no tile stays hidden and completion is
                    // checked after each drop.
                    showAllTiles()
                    checkTaskCompleted()
                }
                // Arrives at every tile that accepted the drag, including when the drop landed
                // outside all tiles; posting makes the dragged tile visible again after the system
                // finishes the drag.
                DragEvent.ACTION_DRAG_ENDED -> {
                    if(Timber.treeCount() > 0)
                        Timber.d( "ACTION_DRAG_ENDED")
                    try {
                        tile.post(object : Runnable {
                            override fun run() {
                                tile.visibility = View.VISIBLE
                            }
                        })
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            return true
        }
    }

}
