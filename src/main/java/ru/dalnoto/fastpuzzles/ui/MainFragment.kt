/*
 * Builds the main menu, where each card picks a puzzle grid size and the share button sends a
 * share message. Each size card plays a click sound, writes a square Point to the host activity's
 * taskSize and then asks FragmentsManager to show the images list, so the size is already stored
 * when the switch happens. onStart records this fragment as current in FragmentsManager, calls
 * onShow and shows the ad banner. Pressing back closes the whole activity instead of going back a
 * fragment.
 */
package ru.dalnoto.fastpuzzles.ui

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import ru.dalnoto.fastpuzzles.Constants
import ru.dalnoto.fastpuzzles.R
import ru.dalnoto.fastpuzzle_landscape.ads.Utility
import ru.dalnoto.fastpuzzle_landscape.ui.base.MyFragment
import ru.dalnoto.fastpuzzles.ui.util.FragmentsManager

import timber.log.Timber

class MainFragment : MyFragment() {

    @BindView(R.id.cardView1)
    lateinit var btnOpenListFragment1 : View

    @BindView(R.id.cardView2)
    lateinit var btnOpenListFragment2 : View

    @BindView(R.id.cardView3)
    lateinit var btnOpenListFragment3 : View

    @BindView(R.id.cardView4)
    lateinit var btnOpenListFragment4 : View

    @BindView(R.id.cardView5)
    lateinit var btnOpenListFragment5 : View

    @BindView(R.id.cardView6)
    lateinit var btnOpenListFragment6 : View

    @BindView(R.id.cardView7)
    lateinit var btnOpenListFragmentMax : View

    @BindView(R.id.ibtnShare) lateinit var ibtnShare : View

    var unbinder: Unbinder? = null

    protected var fragment_idx = FragmentsManager.FRM_MAINMENU

    /**
     * Evaluated when the fragment is constructed, so FragmentsManager.activity must already be set
     * or the !! throws.
     */
    protected val act= FragmentsManager.activity!!

    init {
        // Set during construction, so the layout id is in place before the inherited onCreateView
        // runs.
        layout_res_id = R.layout.fragment_main
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = super.onCreateView(inflater, container, savedInstanceState)

        // Must follow inflation: the lateinit views below stay unset until bind fills them from
        // rootView, and reading them earlier throws.
        unbinder = ButterKnife.bind(this, rootView!!)

        // Cards one to six map to grids of 3 x 3 up to 8 x 8, for example cardView3 stores
        // Point(5, 5).
        btnOpenListFragment1.setOnClickListener {
            act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
            FragmentsManager.activity?.taskSize = Point(3, 3)
            FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
        }

        btnOpenListFragment2.setOnClickListener {
            act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
            FragmentsManager.activity?.taskSize = Point(4, 4)
            FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
        }

        btnOpenListFragment3.setOnClickListener {
            act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
            FragmentsManager.activity?.taskSize = Point(5, 5)
            FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
        }

        btnOpenListFragment4.setOnClickListener {
            act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
            FragmentsManager.activity?.taskSize = Point(6, 6)
            FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
        }

        btnOpenListFragment5.setOnClickListener {
            act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
            FragmentsManager.activity?.taskSize = Point(7, 7)
            FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
        }

        btnOpenListFragment6.setOnClickListener {
            act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
            FragmentsManager.activity?.taskSize = Point(8, 8)
            FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
        }

        // A task size of 0 x 0 selects the maximum size
        btnOpenListFragmentMax.setOnClickListener {
            act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
            FragmentsManager.activity?.taskSize = Point(0, 0)
            FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
        }

        ibtnShare.setOnClickListener {
            act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
            // The cast throws if the fragment has no activity when the click arrives.
            Utility.share(activity as Activity, resources.getString(R.string.shareTitle),
                resources.getString(R.string.shareSubj), resources.getString(R.string.shareMessage)) }

        return rootView
    }

    override fun onStart() {
        Timber.d("call onStart")
        super.onStart()
        // Updated on each start, so FragmentsManager also sees this fragment as current again
        // after returning from another screen.
        FragmentsManager.curFragment = fragment_idx
        onShow()
        FragmentsManager.activity?.adm?.showBanner()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The null check covers a destroy that happens without onCreateView having bound any
        // views.
        if(unbinder!=null)
            unbinder!!.unbind()
    }

    override fun onBackPressed(): Boolean {
        Timber.d("call onBackPressed")
        act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
        // Ends the activity itself; the method then returns true.
        act.finish()
        return true
    }

}
