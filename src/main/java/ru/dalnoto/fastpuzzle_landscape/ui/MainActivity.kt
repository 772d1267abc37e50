/*
 * Hosts the whole app: onCreate loads the puzzle list from a JSON asset, sets up ads and the click
 * sound, then has FragmentsManager show the main menu in fragmentContainer. The order matters,
 * since fragments read sndm, adm and taskSize from this activity, and adContainer must be bound by
 * ButterKnife before initAdvertising hands it to the ads object. Back presses go first to the
 * current fragment and fall through to the default handling only when it returns false.
 */
package ru.dalnoto.fastpuzzle_landscape.ui

import android.graphics.Point
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import butterknife.BindView
import butterknife.ButterKnife

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import ru.dalnoto.fastpuzzle_landscape.Constants
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.ads.Ads
import ru.dalnoto.fastpuzzle_landscape.ads.Utility
import ru.dalnoto.fastpuzzle_landscape.model.TaskState
import ru.dalnoto.fastpuzzle_landscape.repo.AssetsRepo
import ru.dalnoto.fastpuzzle_landscape.ui.base.MyFragment
import ru.dalnoto.fastpuzzle_landscape.ui.util.FragmentsManager
import ru.dalnoto.fastpuzzle_landscape.ui.util.SoundsManager
import ru.dalnoto.fastpuzzle_landscape.ui.util.UiUtils

import timber.log.Timber

class MainActivity : AppCompatActivity() {
    var sndm: SoundsManager? = null
    var dataList: List<TaskState>? = null
    var adm: Ads? = null

    @BindView(R.id.adContainer)
    lateinit var adContainer: FrameLayout

    /**
     * Chosen board size; (0, 0) means no specific size, which ImagesListFragment shows with the
     * max-mode title.
     */
    var taskSize = Point(0, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)

        hideStatusBar()
        Utility.setCtx(this)
        UiUtils.create(this)
        loadPuzzlesData()
        // Runs before any fragment is shown, so adm already exists when ImagesListFragment.onStart
        // hides the banner.
        initAdvertising("MainActivity", getString(R.string.serverConfig))
        initSounds()
        FragmentsManager.Init(this, R.id.fragmentContainer)
        FragmentsManager.changeContentFragment(FragmentsManager.FRM_MAINMENU)
    }

    fun hideStatusBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun showStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun loadPuzzlesData() {
        var jsonTxt: String = AssetsRepo(this).loadTextData(Constants.APP_DATA_CONFIG)
        // The TypeToken keeps the generic element type List<TaskState>, which a plain class
        // literal would lose, so Gson builds TaskState objects rather than untyped maps.
        val type: Type = object : TypeToken<List<TaskState>>() {}.type
        dataList = Gson().fromJson(jsonTxt, type)
        var i: Int = 0
        // Each item gets its list position as num, e.g. the third entry gets 2.
        for (item in dataList!!) {
            item.num = i
            ++i
        }
    }

    fun initSounds() {
        sndm = SoundsManager(this)
        sndm!!.loadSound(Constants.BUTTON_CLICK_SND)
    }
    fun initAdvertising(pagename: String, cfg_url: String?) {
        if (Timber.treeCount() > 0) {
            Timber.d("call initAdvertising cfg_url:${cfg_url}")
        }
        // A null config URL is passed on as an empty string.
        adm = Ads(this, cfg_url ?: "")
        if (adm != null) {
            adm!!.setAdContainer(adContainer)
        }
    }
    fun showAds(pagename: String) {
        adm?.showAds(pagename, null)
    }
    fun hideAds() {
        adm?.hideBanner()
    }

    override fun onBackPressed() {
        if (Timber.treeCount() > 0) {
            Timber.d("call onBackPressed")
        }

        // curFragment is set in a fragment's onStart (ImagesListFragment stores its fragment_idx);
        // the !! throws if FragmentsManager has no fragment under that index.
        var fragment: MyFragment = FragmentsManager.getFragment(FragmentsManager.curFragment)!!
        if (!fragment.onBackPressed()) {
            try {
                // Reached only when the fragment didn't handle back; exceptions from the default
                // handling are printed, not rethrown.
                super.onBackPressed()
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
