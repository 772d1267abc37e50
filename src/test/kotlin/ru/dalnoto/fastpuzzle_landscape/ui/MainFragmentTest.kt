/*
 * Checks the menu's cards and share button. A card sets taskSize on the activity and opens the
 * picture list with a click sound. Share either starts an ACTION_SEND activity or, when no app
 * takes it, shows a toast with msgShareError.
 */
package ru.dalnoto.fastpuzzle_landscape.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import ru.dalnoto.fastpuzzle_landscape.Game
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.ui.util.FragmentsManager

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    @Test
    fun aCardSetsTheBoardSizeAndOpensThePictureList() {
        val activity = Game.start()
        Game.click(activity, R.id.cardView2)
        assertEquals(Point(4, 4), activity.taskSize)
        assertTrue(Game.current() is ImagesListFragment)

        // Switches straight back to the menu without a click.
        FragmentsManager.changeContentFragment(FragmentsManager.FRM_MAINMENU)
        Game.idle()
        Game.click(activity, R.id.cardView7)
        // The largest board is given as 0 by 0 rather than as a column and row count.
        assertEquals(Point(0, 0), activity.taskSize)
        assertTrue(Game.current() is ImagesListFragment)
        // Two card clicks give two click sounds.
        assertEquals(2, Game.clicks(activity))
    }

    @Test
    fun shareWithNoAppToTakeItSaysSo() {
        val activity = Game.start()
        Game.click(activity, R.id.ibtnShare)

        // No activity is registered for the share intent, so none starts, and the toast's custom
        // view carries the message.
        assertNull(shadowOf(activity).nextStartedActivity)
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtToastText)
        assertEquals(activity.getString(R.string.msgShareError), text.text.toString())
    }

    @Test
    fun shareStartsTheShareIntent() {
        val activity = Game.start()
        // A made-up app that accepts ACTION_SEND of text/html in the default category, so the
        // share intent finds it.
        val mail = ComponentName("org.example.mail", "org.example.mail.Send")
        shadowOf(activity.packageManager).addActivityIfNotPresent(mail)
        shadowOf(activity.packageManager).addIntentFilterForActivity(mail,
            IntentFilter(Intent.ACTION_SEND, "text/html").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        Game.click(activity, R.id.ibtnShare)

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals(activity.getString(R.string.shareMessage), intent.getStringExtra(Intent.EXTRA_TEXT))
    }
}
