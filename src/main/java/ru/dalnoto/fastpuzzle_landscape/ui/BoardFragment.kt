/*
 * A tile-swap picture puzzle screen: the task image from assets is center-cropped to the grid
 * area, cut into maxCols×maxRows tiles and laid into a GridLayout in a saved or shuffled order.
 * Tiles are built only once the grid has a measured size: a global layout listener computes tile
 * sizes, calls fillGridTiles, then reconstrains the grid. A main-thread Handler drives the
 * one-second clock and the timing of the invalid-tile highlight. Dragging one tile onto another
 * swaps their images, and every drop checks whether all tiles report isValid. Progress is stored
 * in SharedPreferences as Gson JSON under a key made from task number and grid size; it is written
 * on view destruction and on finish, and read while tiles are filled.
 */
package ru.dalnoto.fastpuzzle_landscape.ui

import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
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

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.google.gson.Gson

import java.io.IOException
import java.io.InputStream

import kotlin.math.abs

import ru.dalnoto.fastpuzzle_landscape.Constants
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.exts.random
import ru.dalnoto.fastpuzzle_landscape.model.TaskState
import ru.dalnoto.fastpuzzle_landscape.model.TileInfo
import ru.dalnoto.fastpuzzle_landscape.repo.AssetsRepo
import ru.dalnoto.fastpuzzle_landscape.ui.base.MyFragment
import ru.dalnoto.fastpuzzle_landscape.ui.util.FragmentsManager
import ru.dalnoto.fastpuzzle_landscape.ui.util.TileFactory
import ru.dalnoto.fastpuzzle_landscape.ui.util.UiUtils

import timber.log.Timber

/**
 * Lifecycle order matters: onCreateView binds views and registers the layout listener; onStart
 * creates settings and editor and starts the clock; the first layout builds the board;
 * onDestroyView saves the board before clearing it.
 */
class BoardFragment : MyFragment(){

    /**
     * Written to FragmentsManager.curFragment in onStart.
     */
    protected var fragment_idx: Int = FragmentsManager.FRM_BOARD
    /**
     * Read at construction, so the `!!` throws unless FragmentsManager.activity is already set
     * when the fragment is created.
     */
    protected val act: MainActivity = FragmentsManager.activity!!

    var assetsRepo: AssetsRepo? =null
    /**
     * Default only; onCreateView replaces it from the "state" argument, and Next replaces it from
     * the activity's dataList.
     */
    var TASK_IMAGE: String = "images/image13.jpg"
    /**
     * Index into the activity's dataList and part of the preferences key. Next wraps it to 0 after
     * the last entry.
     */
    var task_num:Int=0
    /**
     * Format string that getPreferencesStateName fills with task_num, columns and rows.
     */
    val PREF_STATE_NAME: String = Constants.ASSETS_STATE_PREF
    /**
     * Values of msg.what that mHandler dispatches on.
     */
    val MSG_HIDE_INVALID_TILES:Int = 1
    val MSG_INVALID_ANI_FINISH:Int = 2
    val MSG_TIMER_FIRE:Int = 3
    /**
     * Elapsed seconds. Each tick shows the value and then increments it, so the label lags the
     * counter by one. It is saved with the board and restored by loadTaskState.
     */
    var timer: Long = 0
    /**
     * Incremented once per handled drop, including a drop of a tile onto itself.
     */
    var stepsCount:Int =0
    /**
     * Overwritten from the activity's taskSize in onCreateView. If it is 0 or less at the first
     * layout, columns and rows are derived from calcBetterTileSize instead.
     */
    var maxCols: Int =3
    var maxRows: Int =3
    /**
     * Tile size in pixels, set at the first layout and reused by restartTask's fillGridTiles.
     */
    var TILE_WIDTH: Int =0
    var TILE_HEIGHT: Int =0
    val DUR_INVALID_TILE_SHOW:Int = 1000
    val DUR_INVALID_ANIMATION:Long = 200
    /**
     * Set by showInvalidTiles and cleared by MSG_INVALID_ANI_FINISH after DUR_INVALID_ANIMATION
     * ms. While it is true, showInvalidTiles returns at once, so taps during the animation are
     * ignored.
     */
    var isInvalidBusy:Boolean=false
    var isPreviewVisible:Boolean=false
    var isInvalidVisible:Boolean=false
    var isGridLinesVisible:Boolean=false
    /**
     * Makes the layout listener build the board only once. clearBoard and onStart reset it to
     * false.
     */
    var isStarted: Boolean=false
    var isFinished: Boolean=false
    /**
     * False when a drag starts, true once a drop has been handled.
     */
    var isDropped: Boolean=false
    /**
     * Lower bound, in dp, of the sizes calcBetterTileSize tries; the upper bound is 20 dp more.
     */
    val MIN_TILE_SIZE_DP:Int=44 //dp
    var globalLayoutListener: MyGlobalListenerClass? = null

    /**
     * Captured only while null, so it keeps the first measured area. Later layouts, after the grid
     * switches to wrap_content, do not change it.
     */
    var gridSize: Point? = null
    /**
     * A single object that saveCurrentState overwrites field by field before serializing it.
     */
    var task:TaskState=TaskState()

    var settings: SharedPreferences? = null
    /**
     * Created in onStart. Every write goes through apply, which commits asynchronously.
     */
    var editor: SharedPreferences.Editor? = null

    /**
     * ButterKnife fills these in onCreateView, and onDestroyView unbinds them.
     */
    @BindView(R.id.clContainer)
    lateinit var clContainer: ConstraintLayout
    @BindView(R.id.clPreview)
    lateinit var clPreview: ConstraintLayout
    @BindView(R.id.clFinishOverlay)
    lateinit var clFinishOverlay: ConstraintLayout
    @BindView(R.id.clPanel)
    lateinit var clPanel: ConstraintLayout
    @BindView(R.id.incFinishDialog)
    lateinit var incFinishDialog: View

    @BindView(R.id.btnPreview)
    lateinit var btnPreview: ImageView
    @BindView(R.id.btnBorders)
    lateinit var btnBorders: ImageView
    @BindView(R.id.btnCheck)
    lateinit var btnCheck: ImageView
    @BindView(R.id.btnBack)
    lateinit var btnBack: ImageView
    @BindView(R.id.btnRestart)
    lateinit var btnRestart: ImageView

    @BindView(R.id.btnHome)
    lateinit var btnHome: Button
    @BindView(R.id.btnRepeat)
    lateinit var btnRepeat: Button
    @BindView(R.id.btnNext)
    lateinit var btnNext: Button

    @BindView(R.id.imgPreview)
    lateinit var imgPreview: ImageView
    @BindView(R.id.gdGrid)
    lateinit var gdGrid: GridLayout

    @BindView(R.id.txtTime)
     lateinit var txtTime: TextView
    @BindView(R.id.txtSteps)
    lateinit var txtSteps: TextView
    @BindView(R.id.txtFinishTimeValue)
    lateinit var txtFinishTimeValue: TextView
    @BindView(R.id.txtFinishStepsValue)
    lateinit var txtFinishStepsValue: TextView

    var unbinder: Unbinder? = null

    /**
     * A Handler built with no looper argument takes the looper of the thread that constructs the
     * fragment. The timer message reschedules itself, so one tick chain runs until removeMessages
     * or removeCallbacksAndMessages drops it.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_TIMER_FIRE){
                txtTime.text=UiUtils.convertSecondsToHMmSs(timer++)
                sendEmptyMessageDelayed(MSG_TIMER_FIRE,1000)
            }
            else if(msg.what == MSG_HIDE_INVALID_TILES){
                // Hides the highlight, then queues the message that clears isInvalidBusy after the
                // animation length.
                showInvalidTiles(false)
                sendEmptyMessageDelayed(MSG_INVALID_ANI_FINISH,DUR_INVALID_ANIMATION)
            }
            else if(msg.what ==   MSG_INVALID_ANI_FINISH){
                isInvalidBusy =  false
            }
        }
    }

    init {
        // Set in init, so it is in place before onCreateView calls super.onCreateView.
        layout_res_id = R.layout.fragment_board
    }

    /**
     * Put on every tile. A touch-down starts a platform drag with the tile view as local state,
     * and MyDragListener reads that state to find the dragged tile.
     */
    inner class MyTouchListener() : View.OnTouchListener{
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            if (Timber.treeCount() > 0)Timber.d("onTouch "+motionEvent.action)
            when (motionEvent.action) {
               MotionEvent.ACTION_DOWN->{
                   if (Timber.treeCount() > 0)Timber.d("ACTION_DOWN")
                   // The clip content is never read; drops identify tiles only through localState.
                   val clipData: ClipData = ClipData.newPlainText("", "")
                   val dragShadow = View.DragShadowBuilder(view)
                   // startDragAndDrop exists from API 24; older versions use startDrag with the
                   // same arguments.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                       view.startDragAndDrop(
                           clipData,
                           dragShadow,
                           view,
                           0
                       )
                   }else{
                       view.startDrag(
                           clipData,
                           dragShadow,
                           view,
                           0
                       )
                   }
                   // The original stays hidden during the drag, so only the shadow moves.
                   // ACTION_UP, the drag-ended event or showAllTiles after a drop make it visible
                   // again.
                   view.visibility=View.INVISIBLE
                   // Starting a drag closes an open invalid highlight, unless the previous
                   // highlight animation is still busy.
                   if (isInvalidVisible) {
                       showInvalidTiles(false)
                   }
                   isDropped = false
                   // Returning true consumes the down event, so this view also receives ACTION_UP.
                   return true
               }
               MotionEvent.ACTION_UP->{
                   if (Timber.treeCount() > 0)Timber.d("ACTION_UP")
                   view.visibility=View.VISIBLE
                   return true
               }
                else ->{
                    return false
                }
            }

        }
    }

    /**
     * Every tile has its own instance. container is the tile that receives the event, and
     * localState is the dragged tile view. Returning true for every action, ACTION_DRAG_STARTED
     * included, keeps each tile receiving the events that follow.
     */
    inner class MyDragListener() : View.OnDragListener {
        override fun onDrag(container: View, event: DragEvent): Boolean {

                val action: Int = event.action
                val view = event.localState as View
                when (action) {
                    DragEvent.ACTION_DRAG_STARTED -> if (Timber.treeCount() > 0) Timber.d("ACTION_DRAG_STARTED")//STARTED
                    // Delivered to every tile that accepted the drag, so this runs once per tile.
                    // post defers the visibility change to the view's queue.
                    DragEvent.ACTION_DRAG_ENDED -> {//ENDED
                        if (Timber.treeCount() > 0) Timber.d("ACTION_DRAG_ENDED")
                        try {
                            view.post {
                                view.visibility=View.VISIBLE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    DragEvent.ACTION_DROP -> {//DROP
                        if (Timber.treeCount() > 0) Timber.d("ACTION_DROP")
                        try {
                            // Counts the step and swaps image and number between the target and
                            // dragged tiles. Dropping a tile on itself swaps it with itself:
                            // nothing changes on the board, but a step is still counted.
                            if (!event.result){
                                stepsCount++
                                txtSteps.text=stepsCount.toString()
                                view.post {
                                    view.visibility = View.VISIBLE
                                }
                                val currentTile = container.tag as TileInfo
                                val dragTile = view.tag as TileInfo
                                swapTileImages(
                                    currentTile,
                                    dragTile
                                )
                            }
                            val tileView:TileInfo = container.tag as TileInfo
                            if (Timber.treeCount() > 0) Timber.d("DROP to "+tileView.x+"x"+tileView.y)
                            if (Timber.treeCount() > 0) Timber.d(tileView.num.toString()+" => "+tileView.currentTileNum)
                            act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                            isDropped = true
                            } catch (e: Exception) {
                            e.printStackTrace()
                            }
                        // These run after every drop, even when the block above threw.
                        // showAllTiles restores the dragged tile, and checkTaskCompleted may open
                        // the finish dialog.
                        showAllTiles()
                        checkTaskCompleted()
                    }
                    DragEvent.ACTION_DRAG_ENTERED -> if (Timber.treeCount() > 0) Timber.d("ACTION_DRAG_ENTERED")
                    DragEvent.ACTION_DRAG_EXITED -> if (Timber.treeCount() > 0) Timber.d("ACTION_DRAG_EXITED ")
                }

            return true
        }
    }

    /**
     * Runs on each layout pass until the board is built, then unregisters itself.
     */
    inner class MyGlobalListenerClass() : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (Timber.treeCount() > 0)Timber.d("onGlobalLayout "+gdGrid.width+"x"+gdGrid.height+" px"+" gridSize: "+gridSize)
            if(!isStarted){
                // The first measured size is taken while the grid still fills its constrained
                // area.
                if(gridSize==null){
                    gridSize= Point(gdGrid.width,gdGrid.height)
                }
                gridSize!!.let { size ->
                    if(maxCols>0){
                        // Fixed column and row counts give each tile the area divided by the
                        // count, with the remainder dropped. Example: 1000×600 px with 4×3 gives
                        // 250×200 px tiles.
                        TILE_WIDTH =size.x/maxCols
                        TILE_HEIGHT =size.y/maxRows
                    }
                    else{
                        // Automatic mode uses square tiles and as many as fit. Example: a 132 px
                        // tile in 1000×600 px gives 7 columns by 4 rows, using 924×528 px.
                        val betterTileSize:Int= calcBetterTileSize(size)
                        maxCols =size.x/betterTileSize
                        maxRows =size.y/betterTileSize
                        if (Timber.treeCount() > 0)
                            Timber.d("Grid size ${maxCols}x$maxRows (${maxCols*maxRows})")
                        TILE_WIDTH =betterTileSize
                        TILE_HEIGHT =betterTileSize
                    }
                }
                fillGridTiles()
                // New layout params drop the old constraints, so all four sides are reconnected
                // below: top and bottom to the container, left to the panel's right edge, right to
                // the container. A wrap_content view constrained on both sides is centered in that
                // space.
                val layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                gdGrid.setLayoutParams(layoutParams)

                val constraintSet = ConstraintSet()
                constraintSet.clone(clContainer)
                constraintSet.connect(
                    gdGrid.id,
                    ConstraintSet.TOP, clContainer.id, ConstraintSet.TOP, 0
                )
                constraintSet.connect(
                    gdGrid.id,
                    ConstraintSet.LEFT, clPanel.id, ConstraintSet.RIGHT, 0
                )
                constraintSet.connect(
                    gdGrid.id,
                    ConstraintSet.BOTTOM, clContainer.id, ConstraintSet.BOTTOM, 0
                )
                constraintSet.connect(
                    gdGrid.id,
                    ConstraintSet.RIGHT, clContainer.id, ConstraintSet.RIGHT, 0
                )

                constraintSet.applyTo(clContainer)

                isStarted = true
                // From here on, restartTask calls fillGridTiles directly rather than through this
                // listener.
                gdGrid.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (Timber.treeCount() > 0)
            Timber.d("onCreateView")
        // rootView comes from the base class, and every view access below needs it.
        rootView = super.onCreateView(inflater, container, savedInstanceState)

        val view: View = this.rootView!!
        // Binding has to happen before any of the bound views is touched.
        unbinder = ButterKnife.bind(this,view)

        // The "state" argument must exist and hold a TaskState, or the `!!` and the cast throw.
        // Only its image and number are taken here.
        var taskState = this.arguments!!.getSerializable("state") as TaskState
        TASK_IMAGE = taskState.image
        task_num = taskState.num

        // The grid shape comes from the activity, not from the argument's TaskState.
        FragmentsManager.activity!!.taskSize.let{ taskSize ->
            maxCols = taskSize.x
            maxRows = taskSize.y
        }
        txtTime.text="00:00"
        txtSteps.text="0"
        isFinished=false

        globalLayoutListener = MyGlobalListenerClass()
        // Tiles are built in onGlobalLayout once the grid has a size, not here.
        gdGrid.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // fillGridTiles decodes the task image through this repository.
        assetsRepo  = AssetsRepo(view.context)

        // Button BACK
        btnBack.setOnClickListener {
            backToHome()
        }

        // Button RESTART
        btnRestart.setOnClickListener {
            //restart alert dialogue
            val alertDialog = AlertDialog.Builder(view.context)
                .setTitle(resources.getString(R.string.board_restart_alert_title))
                .setMessage(resources.getString(R.string.board_restart_alert_message))
                .setCancelable(true)
                .setPositiveButton(
                    resources.getString(R.string.board_restart_alert_ok_button),
                    DialogInterface.OnClickListener { dialog, which ->
                        // The saved state goes first, so that restartTask shuffles anew.
                        clearTaskState()
                        restartTask()
                        dialog.cancel()
                    }
                )
                .setNegativeButton(
                    resources.getString(R.string.board_restart_alert_cancel_button),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                    }
                )
            val dialog:AlertDialog = alertDialog.create()
            dialog.show()
        }

        // Button PREVIEW
        btnPreview.setOnClickListener{
            isPreviewVisible = !isPreviewVisible
            showImagePreview(isPreviewVisible)
        }
        // Button BORDERS
        btnBorders.setOnClickListener{
            isGridLinesVisible=!isGridLinesVisible
            showGridLines(isGridLinesVisible)
        }
        // Button CHECK
        btnCheck.setOnClickListener{
            // Toggles the highlight of tiles that do not report isValid. showInvalidTiles ignores
            // the call while the previous animation is busy.
            showInvalidTiles(!isInvalidVisible)
        }

        //preview hide
        clPreview.setOnClickListener{
            // Tapping the preview hides it with a 200 ms fade.
            showImagePreview(false, 200)
        }

        // Finish_dialog
        btnHome.setOnClickListener{
            backToHome()
        }
        // Repeat restarts the same task. The save written at finish has finish=true, so
        // loadTaskState ignores it and the board is reshuffled.
        btnRepeat.setOnClickListener{
            showFinishDialog(false)
            restartTask()
        }
        btnNext.setOnClickListener{
            // Example: with 10 entries in dataList, task_num 9 wraps to 0.
            if(task_num+1<FragmentsManager.activity!!.dataList!!.size){
                task_num++
            }
            else{
                task_num=0
            }
            // Only the image is taken from the next entry; the grid shape stays. restartTask fills
            // tiles before it clears the saved state, so an unfinished save for the new task
            // number still restores its order, time and steps, and then that entry is removed.
            taskState=FragmentsManager.activity!!.dataList!![task_num]
            TASK_IMAGE = taskState.image
            showFinishDialog(false)
            restartTask()
        }

        clFinishOverlay.setOnClickListener{
            showFinishDialog(false)
        }

        // Both overlays start hidden with zero-length fades. Hiding the preview also hides the
        // banner.
        showImagePreview(false, 0)
        showFinishDialog(false,0)

        return rootView
    }

    override fun onStart() {
        if (Timber.treeCount() > 0)Timber.d("call onStart")
        super.onStart()
        FragmentsManager.curFragment = fragment_idx

        // isStarted is reset, but the layout listener rebuilds the board only while it is
        // registered: after onCreateView, not after the first build.
        isStarted=false
        // Until this runs, settings is null, so a layout before onStart would find no save and
        // shuffle.
        settings = activity!!.getSharedPreferences(
            Constants.APP_PREFERENCES,
            Context.MODE_PRIVATE
        )
        editor = settings?.edit()
        isGridLinesVisible=false
        // The first tick is delayed one second, so the displayed time starts from the loaded or
        // reset value. A finished board keeps its clock stopped.
        if(!isFinished) mHandler.sendEmptyMessageDelayed(MSG_TIMER_FIRE,1000)

        //change Banner
        FragmentsManager.activity?.hideAds()

    }

    override fun onStop(){
        if (Timber.treeCount() > 0)Timber.d("call onStop")
        super.onStop()
        // Stopping the clock keeps timer as it is, and onStart resumes counting from it.
        mHandler.removeMessages(MSG_TIMER_FIRE)
    }

    override fun onDestroyView() {
        if (Timber.treeCount() > 0)Timber.d("call onDestroyView")
        // Saving reads the tiles from the grid, so it has to come before clearBoard empties it.
        // Otherwise saveCurrentState would see no tiles and return.
        saveCurrentState(isFinished)
        clearBoard()
        // A first layout or a fade still to come would reach the views after they are unbound.
        gdGrid.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener)
        clPreview.clearAnimation()
        incFinishDialog.clearAnimation()
        // Unbinding comes last because every step above uses bound views.
        unbinder?.unbind()
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        if (Timber.treeCount() > 0)Timber.d("call onBackPressed")
        backToHome()
        return true
    }

    /**
     * Each task number and grid shape gets its own key, so saves for different sizes never mix.
     * The shape is read from the activity's taskSize, not from maxCols and maxRows.
     */
    fun getPreferencesStateName():String{
        val taskSize= FragmentsManager.activity?.taskSize
        return String.format(PREF_STATE_NAME,task_num,taskSize!!.x,taskSize!!.y)
    }
    /**
     * Returns an empty list when there is no save or the save is marked finished. Otherwise it
     * restores timer and stepsCount as a side effect and returns the tile numbers parsed from the
     * comma list, for example "2,0,1" gives [2,0,1].
     */
    fun loadTaskState():ArrayList<Int>{
        if (Timber.treeCount() > 0)Timber.d("call loadTaskState")
        val jsonItem: String? = settings?.getString(getPreferencesStateName(), null)
        val tilesCount=maxCols*maxRows
        val dataList = ArrayList<Int>(tilesCount)
        if(jsonItem!=null){
            val gson = Gson()
            var taskState: TaskState = gson.fromJson(jsonItem, TaskState::class.java)
            if(!taskState.finish){
                timer = taskState.timer
                stepsCount = taskState.steps
                val strTiles:List<String> = taskState.tiles!!.split(",")
                strTiles.forEach { s-> dataList.add(s.toInt()) }
            }
        }
        return dataList
    }

    /**
     * Writes each cell's currentTileNum in grid order. Example: cells holding 2, 0 and 1 give
     * ",2,0,1", then "2,0,1".
     */
    fun saveCurrentState(finish:Boolean = false){
        if (Timber.treeCount() > 0)Timber.d("call saveCurrentState")
        var tiles:String=""
        val gridCount=gdGrid.childCount
        // A board left before its first layout has no tiles, and what was saved stays.
        if(gridCount==0)return
        for(i in 0 until gridCount){
            val tileView:TileInfo = gdGrid.getChildAt(i).tag as TileInfo
            tiles+=","+tileView.currentTileNum
        }
        // This drops the leading comma.
        tiles=tiles.substring(1)
        task.num=task_num
        task.timer=timer
        task.steps=stepsCount
        task.tiles=tiles
        task.completed=calcCompletedValue()
        // A finished save is skipped by loadTaskState, so the next fill reshuffles.
        task.finish=finish
        val gson = Gson()
        val jsonItem: String = gson.toJson(task)
        editor?.putString(getPreferencesStateName(), jsonItem)?.apply()
    }
    /**
     * Percentage of tiles reporting isValid, truncated: 5 of 9 gives 500/9 = 55. In
     * saveCurrentState it runs only after the empty-grid return, so childCount is not zero there.
     */
    fun calcCompletedValue():Int{
        var completed:Int=0
        val gridCount=gdGrid.childCount
        for(i in 0 until gridCount){
            val tileView:TileInfo = gdGrid.getChildAt(i).tag as TileInfo
            if(tileView.isValid)completed++
        }
        return completed*100/gdGrid.childCount
    }


    /**
     * Drops every pending Handler message, both the clock and the highlight timing, before
     * switching to the image list.
     */
    fun backToHome(){
        if (Timber.treeCount() > 0)Timber.d("call backToHome")
        act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
        mHandler.removeCallbacksAndMessages(null)
        FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)

        //show interstitial adv
        act.adm?.showInterstitial("Board",null)

    }

    /**
     * The counters are zeroed before clearBoard so the label shows the reset time. fillGridTiles
     * then reloads any unfinished save before clearTaskState removes it. The clock restarts last
     * because showFinishDialog and the first line both removed it.
     */
    fun restartTask(){
        if (Timber.treeCount() > 0)Timber.d("call restartTask")
        mHandler.removeCallbacksAndMessages(null)
        showImagePreview(false, 200)
        timer = 0
        stepsCount=0
        isFinished =false
        clearBoard()
        fillGridTiles()
        clearTaskState()
        mHandler.sendEmptyMessageDelayed(MSG_TIMER_FIRE,1000)
    }

    /**
     * Removes only the entry for the current task number and grid shape.
     */
    fun clearTaskState(){
        if (Timber.treeCount() > 0)Timber.d("call clearTaskState")
        editor?.remove(getPreferencesStateName())
        editor?.apply()
    }

    /**
     * The labels are refreshed even when hiding. fillAfter keeps the final alpha. The dialog
     * becomes visible when a fade-in starts and GONE after a fade-out ends, so a hidden dialog
     * takes no touches. Both directions stop the clock.
     */
    fun showFinishDialog(show:Boolean,duration:Long = 200){
        if (Timber.treeCount() > 0)Timber.d("call showFinishDialog show:$show")
        txtFinishTimeValue.text= UiUtils.convertSecondsToHMmSs(timer)
        txtFinishStepsValue.text=stepsCount.toString()
        val animId:Int = if(show) R.anim.fade_in else R.anim.fade_out
        val animation = AnimationUtils.loadAnimation(incFinishDialog.context, animId).apply {
            setFillAfter(true)
            if(duration>=0)setDuration(duration)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    if (show) {
                        incFinishDialog.visibility = View.VISIBLE
                        incFinishDialog.isClickable = true
                        clFinishOverlay.visibility = View.VISIBLE
                    }
                }
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    if (!show){
                        incFinishDialog.visibility = View.GONE
                        incFinishDialog.isClickable = false
                        clFinishOverlay.visibility = View.GONE
                    }
                }
            })
        }
        incFinishDialog.startAnimation(animation)
        mHandler.removeMessages(MSG_TIMER_FIRE)
    }

    /**
     * removeAllViews drops the tiles together with their touch and drag listeners. The time label
     * is redrawn from the current timer.
     */
    fun clearBoard(){
        if (Timber.treeCount() > 0)Timber.d("call clearBoard")
        isStarted=false
        isInvalidVisible=false
        gdGrid.removeAllViews()
        txtTime.text= UiUtils.convertSecondsToHMmSs(timer)
    }

    // Algorithm to find the better tile size:
    // minimizing the remainder of dividing the grid size by the tile size.
    fun calcBetterTileSize(gridSize:Point):Int{
        // Tries each size from 44 to 64 dp converted to pixels and keeps the one with the smallest
        // sum of horizontal and vertical remainders. A strict comparison keeps the smallest size
        // on ties. The result is in pixels. Example at 2 px per dp on a 1000×600 px grid: 88 px
        // leaves 32+72 = 104, while 100 px leaves 0+0 and wins.
        if (Timber.treeCount() > 0)Timber.d("call calcBetterTileSize Point: ${gridSize.x}x${gridSize.y}")
        var bestTileSize:Int=MIN_TILE_SIZE_DP
        val diffTileSize:Int=MIN_TILE_SIZE_DP + 20
        var modPoint:Point
        var minDiff:Int=1000
        for (i in bestTileSize..diffTileSize){
            val dpi:Int = UiUtils.instance.dpToPixels(i)
            modPoint= Point(gridSize.x % dpi, gridSize.y % dpi)
            if(modPoint.x + modPoint.y < minDiff){
                minDiff = modPoint.x + modPoint.y
                bestTileSize = dpi
            }
        }
        return bestTileSize
    }

    /**
     * use closes the stream after decoding. An IOException leaves the result null.
     */
    fun getBitmapFromAsset(filePath: String) :Bitmap?{
        if (Timber.treeCount() > 0)Timber.d("getBitmapFromAsset $filePath")

        val assetManager:AssetManager? = activity?.assets
        var bitmap: Bitmap? = null

        try {
            val `is`: InputStream? = assetManager?.open(filePath)
            bitmap = `is`?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
        }
        return bitmap
    }


    /**
     * Scales and center-crops to fill width×height without distortion. Example: a 1600×1200 source
     * with a 1000×600 target has a target ratio of 1.667, above 1.333, so the scale is 0.625, the
     * crop is 1600×960 from y=120, and it scales to 1000×600.
     */
    fun resizeBitmap(bitmap: Bitmap, width:Int, height:Int): Bitmap{
        if (Timber.treeCount() > 0)Timber.d("resizeBitmap $width"+"x"+height)
        val originalAspectRatio:Float  = bitmap.width.toFloat() / bitmap.height
        val newWidth:Float  = width.toFloat()
        val newHeight:Float = height.toFloat()
        var cutWidth = bitmap.width
        var cutHeight = bitmap.height
        var statusX:Int = 0
        var statusY:Int = 0
        val coeficient:Float
        var originalAspectRatioX:Float = newWidth / newHeight
        //picture is horizontal
        if(originalAspectRatioX > originalAspectRatio){
            coeficient=newWidth/bitmap.width
            cutHeight=(newHeight/coeficient).toInt()
            statusY = abs(bitmap.height - cutHeight) / 2
        }else{
            coeficient=newHeight/bitmap.height
            cutWidth=(newWidth/coeficient).toInt()
            statusX = abs(bitmap.width - cutWidth) / 2
        }
        val matrix = Matrix()
        matrix.postScale(coeficient, coeficient)
        return Bitmap.createBitmap(bitmap,statusX, statusY, cutWidth, cutHeight, matrix, true)
    }

    /**
     * Cuts the tile at grid position (posX, posY). Example: 250×200 tiles at (2,1) start at pixel
     * (500, 200).
     */
    fun getTileImage(taskImage:Bitmap,tileWidth:Int,tileHeight:Int,posX:Int,posY:Int):Bitmap{
        if (Timber.treeCount() > 0)Timber.d("getTileImage $tileWidth"+"x"+tileHeight+" ($posX,$posY)")
        return Bitmap.createBitmap(taskImage,posX*tileWidth,posY*tileHeight,tileWidth,tileHeight)
    }

    /**
     * Only the images and currentTileNum move. Each tile keeps its view and its cell number num.
     */
    fun swapTileImages(tile1:TileInfo,tile2:TileInfo){
        if (Timber.treeCount() > 0)Timber.d("call swapTileImages Point: ${tile1.num}x${tile2.num}")
        val tmpImage:Int = tile1.currentTileNum
        val tmpDrawable:Drawable = tile1.tileDrawable
        tile1.setTileDrawable(tile2.tileDrawable)
        tile1.currentTileNum=tile2.currentTileNum
        tile2.setTileDrawable(tmpDrawable)
        tile2.currentTileNum=tmpImage
    }

    fun showAllTiles(){
        if (Timber.treeCount() > 0)Timber.d("call showAllTiles")
        val gridCount=gdGrid.childCount
        for(i in 0 until gridCount){
            val tileView:View = gdGrid.getChildAt(i)
            tileView.visibility=View.VISIBLE
        }
    }
    /**
     * Applies to every tile, valid or not, with the highlight's animation length.
     */
    fun showGridLines(show:Boolean){
        if (Timber.treeCount() > 0)Timber.d("call showGridLines $show")
        val gridCount=gdGrid.childCount
        for(i in 0 until gridCount){
            val tileView:TileInfo = gdGrid.getChildAt(i).tag as TileInfo
            tileView.showTileBorder(show,DUR_INVALID_ANIMATION)
        }
    }
    /**
     * Only tiles that do not report isValid get the mask. Their border follows the mask only while
     * grid lines are off, so borders the user turned on stay. isInvalidVisible follows show even
     * when no tile is invalid.
     */
    fun showInvalidTiles(show:Boolean){
        if (Timber.treeCount() > 0)Timber.d("call showInvalidTiles $show")
        if(isInvalidBusy)return
        val gridCount=gdGrid.childCount
        for(i in 0 until gridCount){
            val tileView:TileInfo = gdGrid.getChildAt(i).tag as TileInfo
            if(!tileView.isValid){
                tileView.showTileMask(show,DUR_INVALID_ANIMATION)
                if(!isGridLinesVisible){
                    tileView.showTileBorder(show,DUR_INVALID_ANIMATION)
                }
            }
        }
        mHandler.sendEmptyMessageDelayed(MSG_INVALID_ANI_FINISH,DUR_INVALID_ANIMATION)
        isInvalidBusy=true
        isInvalidVisible=show
    }

    /**
     * Works like showFinishDialog, but always sets the duration and leaves the clock running. The
     * banner is shown together with the preview and hidden with it.
     */
    fun showImagePreview(show:Boolean,duration:Long = 200){
        if (Timber.treeCount() > 0)Timber.d("call showImagePreview show:$show")
        val animId:Int = if(show) R.anim.fade_in else R.anim.fade_out
        val animation = AnimationUtils.loadAnimation(context, animId).apply {
            setFillAfter(true)
            setDuration(duration)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    if (show) {
                        clPreview.visibility = View.VISIBLE
                        clPreview.isClickable = true
                    }
                }
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    if (!show){
                        clPreview.visibility = View.GONE
                        clPreview.isClickable = false
                    }
                }
            })
        }
        clPreview.startAnimation(animation)
        isPreviewVisible=show
        if (show){
            FragmentsManager.activity?.adm?.showBanner()
        }else{
            FragmentsManager.activity?.adm?.hideBanner()
        }
    }

    /**
     * Builds a permutation of 0 until tilesCount by moving a randomly indexed element from a
     * shrinking pool into the result, so each number appears once. Example with 3: the pool
     * [0,1,2] loses index 1, giving [1], then the pool is [0,2].
     */
    fun createListForRrandomizeTiles(): ArrayList<Int> {
        if (Timber.treeCount() > 0)Timber.d("call createListForRrandomizeTiles")
        val tilesCount=maxCols*maxRows
        var returnList = ArrayList<Int>(tilesCount)
        val tmpList = ArrayList<Int>(tilesCount)
        for(i in 0 until tilesCount) {
            tmpList += i
        }
        do{
            val idx:Int = (0 until tmpList.size).random()
            returnList.add( tmpList[idx])
            tmpList.removeAt(idx)
        }while(tmpList.size>0)
        return returnList
    }

    // translating tile number to X and Y coordinate
    fun translateTileNumToXY(num: Int):Point{
        // Example: with 4 columns, tile 6 sits at column 2, row 1.
        if (Timber.treeCount() > 0)Timber.d("call translateTileNumToXY num:$num")
        return Point(num%maxCols,num/maxCols)
    }

    fun fillGridTiles(){
        if (Timber.treeCount() > 0)Timber.d("fillGridTiles")
        // The bitmap is scaled to the exact area the tiles cover, not to the measured grid, so any
        // leftover pixels are cropped away.
        val imageSize:Point = Point(maxCols*TILE_WIDTH, maxRows*TILE_HEIGHT)
        if (Timber.treeCount() > 0)Timber.d("IMG SIZE: ${imageSize.x}x${imageSize.y} px")
        val bitmapTask:Bitmap?  = assetsRepo?.getBitmapFromAsset(TASK_IMAGE)
        val bmp: Bitmap = resizeBitmap(bitmapTask!!, imageSize.x+1, imageSize.y+1)
        val factory = TileFactory(activity!!)
        var listOfRandomTiles:ArrayList<Int>
        listOfRandomTiles= loadTaskState()
        //if state not found, create new  tasks data
        if(listOfRandomTiles.isEmpty()){
            timer = 0
            stepsCount=0
            isFinished=false
            listOfRandomTiles=createListForRrandomizeTiles()
        }
        // The column count makes the GridLayout wrap children into rows in index order.
        gdGrid.setColumnCount(maxCols)
        for(i in 0 until maxCols*maxRows){
            val gridElement = factory.createTile(TILE_WIDTH, TILE_HEIGHT)
            // The head of the list gives the tile shown in cell i and is removed after use. That
            // tile's home position picks which piece of the image this cell shows.
            val currentTileNum : Int = listOfRandomTiles[0]
            val tilePosition:Point = translateTileNumToXY(currentTileNum)
            val tile:TileInfo= TileInfo(gridElement,i,currentTileNum,tilePosition.x,tilePosition.y)
            tile.setTileBitmap(getTileImage(bmp,TILE_WIDTH,TILE_HEIGHT,tilePosition.x,tilePosition.y))
            gridElement.tag=tile
            gridElement.setOnTouchListener(MyTouchListener())
            gridElement.setOnDragListener(MyDragListener())
            gdGrid.addView(gridElement)
            listOfRandomTiles.removeAt(0)
        }
        setPreviewImage(bmp)
        txtSteps.text=stepsCount.toString()
    }

    fun setPreviewImage(bitmap: Bitmap){
        if (Timber.treeCount() > 0)Timber.d("call setPreviewImage")
        // Both sides shrink by the banner height, and the image is center-cropped to that smaller
        // size.
        val banner:Int = FragmentsManager.activity?.adm?.getBannerHeight()!!
        val bmp: Bitmap = resizeBitmap(bitmap, bitmap.width-banner, bitmap.height-banner)
        imgPreview.setImageBitmap(bmp)
    }

    /**
     * Returns at the first tile that does not report isValid. Otherwise it marks the task
     * finished, opens the dialog and saves with finish=true, so a later load reshuffles instead of
     * restoring.
     */
    fun checkTaskCompleted(){
        if (Timber.treeCount() > 0)Timber.d("call checkTaskCompleted")
        val gridCount=gdGrid.childCount
        for(i in 0 until gridCount){
            val tileView:TileInfo = gdGrid.getChildAt(i).tag as TileInfo
            if(!tileView.isValid){
                return
            }
        }
        isFinished=true
        showFinishDialog(true)
        saveCurrentState(true)
    }
}
