/*
 * Runs MainActivity's ad setup against configs served from a local HTTP server. serve starts a
 * server on a free port that answers /ads_config.json with the given text, and stopServer stops it
 * after each test. startWithAds hands initAdvertising a comma-separated list of addresses and
 * waits until activity.adm reports isInitialised or the polling runs out. bannerShown counts the
 * banner as shown when any child of adContainer is visible.
 */
package ru.dalnoto.fastpuzzle_landscape.ads

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.dalnoto.fastpuzzle_landscape.Game
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.ui.ImagesListFragment
import ru.dalnoto.fastpuzzle_landscape.ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private var server: HttpServer? = null

    /** Serves the config on this machine and gives its address. */
    private fun serve(config: String): String {
        // Port 0 lets the system pick a free port, which server.address.port reads back for the
        // returned address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ads_config.json") { exchange ->
            val body = config.toByteArray()
            // Declaring the body's byte length in the headers sends it with a fixed length rather
            // than chunked.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        this.server = server
        return "http://127.0.0.1:${server.address.port}/ads_config.json"
    }

    /** An address on this machine that nothing answers. */
    private fun nothingServed() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/ads_config.json"

    private fun startWithAds(addresses: String): MainActivity {
        val activity = Game.start()
        activity.initAdvertising("MainActivity", addresses)
        // Up to 100 rounds of 20 ms sleep and 20 ms of looper time: the sleep gives the fetch real
        // time, and the idle runs what is queued on the main looper; once isInitialised is true
        // the remaining rounds do nothing.
        repeat(100) {
            if (!activity.adm!!.isInitialised) {
                Thread.sleep(20)
                Game.idle(20)
            }
        }
        Game.idle()
        return activity
    }

    private fun bannerShown(activity: MainActivity): Boolean {
        val container = Game.view<FrameLayout>(activity, R.id.adContainer)
        return (0 until container.childCount).any { container.getChildAt(it).visibility == View.VISIBLE }
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    @Test
    fun theConfigFromTheFirstAddressThatAnswersShowsTheBannerOnTheMenuAndUnderThePreviewOnly() {
        // The first address refuses connections, so the config must come from the second; the
        // stubs file path is relative to the working directory.
        val activity = startWithAds(nothingServed() + "," + serve(File("stubs/ads_config.json").readText()))
        assertTrue(activity.adm!!.isInitialised)
        assertTrue(bannerShown(activity))

        Game.click(activity, R.id.cardView1)
        assertFalse(bannerShown(activity))
        Game.view<RecyclerView>(activity, R.id.rvImagesList).getChildAt(0).performClick()
        Game.idle()
        assertFalse(bannerShown(activity))
        Game.click(activity, R.id.btnPreview)
        assertTrue(bannerShown(activity))
        Game.click(activity, R.id.clPreview)
        assertFalse(bannerShown(activity))

        activity.onBackPressed()
        Game.idle()
        assertTrue(Game.current() is ImagesListFragment)
    }

    @Test
    fun anInterstitialRunsItsContinuationWhenClosedAndAtOnceOnADisabledPage() {
        val activity = startWithAds(serve("""{"disabled_pages": "Menu,Board", "admob": {"banner_enabled": 0}}"""))
        val ads = activity.adm!!
        assertNull(ads.cfg.optJSONObject("admob")!!.opt("mAdView"))
        assertNotNull(ads.cfg.optJSONObject("rsya")!!.opt("yAdView"))

        var continued = 0
        ads.showInterstitial("Board", Runnable { continued++ })
        assertEquals(1, continued)
        // Boar is not a disabled page although Board starts with it, so an interstitial is shown
        // and the continuation waits for the close callback, which the idle below delivers.
        ads.showInterstitial("Boar", Runnable { continued++ })
        assertEquals(1, continued)
        Game.idle()
        assertEquals(2, continued)
    }

    @Test
    fun withNothingServedTheGameRunsWithoutAds() {
        val activity = startWithAds(nothingServed())
        assertFalse(activity.adm!!.isInitialised)
        activity.adm!!.showBanner()
        assertEquals(0, Game.view<FrameLayout>(activity, R.id.adContainer).childCount)
    }
}
