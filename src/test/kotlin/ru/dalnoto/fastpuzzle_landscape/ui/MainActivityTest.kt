/*
 * Checks MainActivity's start and its Back handling. After start it holds six tasks, a loaded
 * click sound and the visible menu in a full-screen window. Back steps from the board to the list
 * to the menu, and on the menu it finishes the activity and asks the JVM to exit.
 */
package ru.dalnoto.fastpuzzle_landscape.ui

import android.view.WindowManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.dalnoto.fastpuzzle_landscape.Constants
import ru.dalnoto.fastpuzzle_landscape.Game
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.ui.util.FragmentsManager

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startLoadsTheTasksAndTheClickSoundAndShowsTheMenuFullScreen() {
        val activity = Game.start()

        val tasks = activity.dataList!!
        assertEquals(listOf(0, 1, 2, 3, 4, 5), tasks.map { it.num })
        assertEquals("images/image2.png", tasks[1].image)
        assertEquals("Square", tasks[1].title)
        activity.sndm!!.playSound(Constants.BUTTON_CLICK_SND)
        assertEquals(1, Game.clicks(activity))
        assertTrue(Game.current() is MainFragment && Game.current().isVisible)
        assertTrue(Game.view<android.view.View>(activity, R.id.cardView7).isAttachedToWindow)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun backGoesFromTheBoardToTheListAndFromTheListToTheMenu() {
        val activity = Game.start()
        Game.click(activity, R.id.cardView1)
        Game.view<androidx.recyclerview.widget.RecyclerView>(activity, R.id.rvImagesList).getChildAt(0).performClick()
        Game.idle()
        assertEquals(FragmentsManager.FRM_BOARD, FragmentsManager.curFragment)

        activity.onBackPressed()
        Game.idle()
        assertTrue(Game.current() is ImagesListFragment)
        activity.onBackPressed()
        Game.idle()
        assertTrue(Game.current() is MainFragment)
    }

    @Test
    fun backOnTheMenuClosesTheGame() {
        val activity = Game.start()
        val exits = mutableListOf<Int>()
        // A security manager that allows everything but exit, so the exit the game asks for is
        // recorded and turned into an exception instead of stopping the test JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) {
                exits += status
                throw SecurityException("exit $status")
            }
        })
        try {
            activity.onBackPressed()
        } catch (e: SecurityException) {
        } finally {
            // Removed again whatever happened, so later tests run without it.
            System.setSecurityManager(null)
        }
        assertTrue(activity.isFinishing)
        // Exactly one exit, with status -1.
        assertEquals(listOf(-1), exits)
    }
}
