/*
 * Shows the main menu, where seven cards each pick a puzzle size and open the image list, a share
 * button sends a share message, and Back quits. The activity is read from FragmentsManager when
 * the fragment is constructed, so FragmentsManager.activity must be set before any instance is
 * created. onCreateView binds the views and attaches the listeners, and onDestroyView releases
 * that binding. Each click plays the click sound, then writes taskSize on the shared activity
 * before switching fragments, so the image list opens with the chosen size.
 */
package ru.dalnoto.fastpuzzle_landscape.ui

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import ru.dalnoto.fastpuzzle_landscape.Constants
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.ads.Utility
import ru.dalnoto.fastpuzzle_landscape.ui.base.MyFragment
import ru.dalnoto.fastpuzzle_landscape.ui.util.FragmentsManager
import timber.log.Timber
import kotlin.system.exitProcess

class MainFragment : MyFragment() {

    @BindView(R.id.cardView1)
    lateinit var btnOpenListFragment1: View
    @BindView(R.id.cardView2)
    lateinit var btnOpenListFragment2: View
    @BindView(R.id.cardView3)
    lateinit var btnOpenListFragment3: View
    @BindView(R.id.cardView4)
    lateinit var btnOpenListFragment4: View
    @BindView(R.id.cardView5)
    lateinit var btnOpenListFragment5: View
    @BindView(R.id.cardView6)
    lateinit var btnOpenListFragment6: View
    @BindView(R.id.cardView7)
    lateinit var btnOpenListFragmentMax: View
    @BindView(R.id.ibtnShare)
    lateinit var ibtnShare: View

    /**
     * Stays null until onCreateView binds the views; onDestroyView checks it before unbinding.
     */
    var unbinder: Unbinder? = null
    protected var fragment_idx: Int
    protected val act: MainActivity
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = super.onCreateView(inflater, container, savedInstanceState)

        // The listeners below use the @BindView fields, so binding must come first; the !! throws
        // if the base class produced no root view.
        unbinder = ButterKnife.bind(this, rootView!!)

        btnOpenListFragment1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                // The size is stored before the fragment change so the image list can read it; if
                // activity is null the write is skipped but the change still happens.
                FragmentsManager.activity?.taskSize=Point(3,3)
                FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
            }
        })
        btnOpenListFragment2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                FragmentsManager.activity?.taskSize=Point(4,4)
                FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
            }
        })
        btnOpenListFragment3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                FragmentsManager.activity?.taskSize=Point(5,5)
                FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
            }
        })
        btnOpenListFragment4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                FragmentsManager.activity?.taskSize=Point(6,6)
                FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
            }
        })
        btnOpenListFragment5.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                FragmentsManager.activity?.taskSize=Point(7,7)
                FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
            }
        })
        btnOpenListFragment6.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                FragmentsManager.activity?.taskSize=Point(8,8)
                FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
            }
        })
        btnOpenListFragmentMax.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                // Unlike the other cards, which go from 3 by 3 up to 8 by 8, this one stores
                // Point(0,0), and its meaning is left to whatever reads taskSize.
                FragmentsManager.activity?.taskSize=Point(0,0)
                FragmentsManager.changeContentFragment(FragmentsManager.FRM_IMAGES_LIST)
            }
        })

        ibtnShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
                // All three share texts come from string resources, so they follow the device
                // locale.
                Utility.share(activity, resources.getString(R.string.shareTitle),
                        resources.getString(R.string.shareSubj), resources.getString(R.string.shareMessage));
            }
        })

        return rootView
    }

    override fun onStart() {
        // Logs only when a Timber tree has been planted.
        if (Timber.treeCount() > 0) {
            Timber.d("call onStart");
        }
        super.onStart()
        // Marks this fragment as current before onShow and the banner request run.
        FragmentsManager.curFragment = fragment_idx;
        onShow()
        FragmentsManager.activity?.adm?.showBanner()
    }

    init {
        fragment_idx = FragmentsManager.FRM_MAINMENU
        // The !! throws at construction if FragmentsManager.activity has not yet been set.
        act = FragmentsManager.activity!!
        layout_res_id = R.layout.fragment_main
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Guarded because the binding exists only once onCreateView has run.
        if (null != unbinder) unbinder!!.unbind()
    }

    // Back on the main menu closes the activity and terminates the process
    override fun onBackPressed(): Boolean {
        if (Timber.treeCount() > 0) {
            Timber.d("call onBackPressed");
        }
        act.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
        // exitProcess returns Nothing, so the Boolean result is never produced and the process
        // ends with status -1 right after finish.
        act.finish()
        exitProcess(-1)
    }
}
