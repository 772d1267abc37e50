/*
 * Shows the puzzle pictures as a three-column grid under a toolbar whose title reflects the board
 * size held in the activity's taskSize. Picking a picture plays the click sound and asks
 * FragmentsManager to switch to the board fragment, passing the TaskState in a Bundle; the
 * toolbar's navigation arrow and the back button both return to the main menu. Views are bound
 * with ButterKnife in onCreateView and unbound in onDestroyView, so the bound fields are usable
 * only between those calls.
 */
package ru.dalnoto.fastpuzzle_landscape.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import ru.dalnoto.fastpuzzle_landscape.Constants
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.model.TaskState
import ru.dalnoto.fastpuzzle_landscape.ui.base.MyFragment
import ru.dalnoto.fastpuzzle_landscape.ui.list.ImagesListAdapter
import ru.dalnoto.fastpuzzle_landscape.ui.list.ItemClickListener
import ru.dalnoto.fastpuzzle_landscape.ui.util.FragmentsManager

import timber.log.Timber

open class ImagesListFragment: MyFragment(), ItemClickListener {
    /**
     * Stored into FragmentsManager.curFragment in onStart, which MainActivity.onBackPressed uses
     * to find the fragment to ask first.
     */
    protected var fragment_idx = FragmentsManager.FRM_IMAGES_LIST
    /**
     * Read once at construction, so FragmentsManager.activity must be non-null when this fragment
     * is created, or the !! throws.
     */
    protected val act = FragmentsManager.activity!!
    var unbinder: Unbinder? = null

    @BindView(R.id.tlbImagesList)
    lateinit var tlbImagesList: Toolbar
    @BindView(R.id.rvImagesList)
    lateinit var rvImagesList: RecyclerView

    init {
        setLayout_res_id(R.layout.fragment_images_list)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the layout set in init; the view is stored so ButterKnife can
        // bind the toolbar and list inside it.
        setRootView(super.onCreateView(inflater, container, savedInstanceState))
        // Binding has to happen before tlbImagesList or rvImagesList are touched; the Unbinder is
        // kept for onDestroyView.
        unbinder = ButterKnife.bind(this, this.getRootView()!!)
        act.setSupportActionBar(tlbImagesList)
        act.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        act.supportActionBar?.setDisplayShowHomeEnabled(true)
        tlbImagesList.setNavigationOnClickListener {
            backToHome()
        }

        // A positive taskSize.x means a specific size was chosen, e.g. (4, 3) fills the format
        // string with 4 and 3; otherwise the generic max-mode title is used.
        var title: String = if (act.taskSize.x > 0) {
            String.format(
                resources.getString(R.string.imagelist_title_mode),
                act.taskSize.x,
                act.taskSize.y
            )
        } else {
            resources.getString(R.string.imagelist_title_mode_max)
        }

        tlbImagesList.title = resources.getString(R.string.app_name) + ": " + title

        // This fragment is passed as the ItemClickListener, so taps on grid items arrive in
        // OnItemClick.
        var adapter: ImagesListAdapter = ImagesListAdapter(act, this)
        rvImagesList.setHasFixedSize(true)
        var gridLayoutManager = GridLayoutManager(context, 3)
        rvImagesList.layoutManager = gridLayoutManager
        rvImagesList.adapter = adapter

        return this.getRootView()
    }

    fun backToHome() {
        act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
        FragmentsManager.changeContentFragment(FragmentsManager.FRM_MAINMENU)
    }

    override fun onStart() {
        if (Timber.treeCount() > 0) {
            Timber.d("call onStart")
        }
        super.onStart()
        FragmentsManager.curFragment = fragment_idx

        onShow()

        // The banner stays hidden while the list is on screen.
        act.adm?.hideBanner()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder?.unbind()
    }

    override fun onBackPressed(): Boolean {
        if (Timber.treeCount() > 0) {
            Timber.d("call onBackPressed")
        }
        backToHome()
        // Returning true tells MainActivity.onBackPressed the press was handled, so the activity's
        // default back handling is skipped.
        return true
    }

    override fun OnItemClick(state: TaskState) {
        if (Timber.treeCount() > 0) {
            Timber.d("OnItemClick ${state.title}")
        }
        act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)

        var fragmentParams: Bundle = Bundle()
        // putSerializable requires TaskState to be Serializable; the bundle goes to the board
        // fragment through FragmentsManager under the key "state".
        fragmentParams.putSerializable("state", state)
        FragmentsManager.changeContentFragment(FragmentsManager.FRM_BOARD, fragmentParams)
    }
}
