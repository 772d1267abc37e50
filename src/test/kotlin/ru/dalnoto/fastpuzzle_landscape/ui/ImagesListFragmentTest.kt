/*
 * Checks the picture list opened from a board-size card. It covers the list's title, its six rows,
 * and each row's progress as read from the stored states for that size, and that a row opens its
 * picture on the board. A second test checks the largest board's title and that Up leads back to
 * the menu.
 */
package ru.dalnoto.fastpuzzle_landscape.ui

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.dalnoto.fastpuzzle_landscape.Constants
import ru.dalnoto.fastpuzzle_landscape.Game
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.model.TaskState

@RunWith(RobolectricTestRunner::class)
class ImagesListFragmentTest {
    @Test
    fun theListShowsEachPictureWithItsProgressForTheBoardSize() {
        val activity = Game.start()
        // Only the two 4x4 entries match the list opened below; state_0_5x5 belongs to another
        // size, so picture 0 is expected to show no percent.
        activity.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("state_1_4x4", Gson().toJson(TaskState(num = 1, completed = 40)))
            .putString("state_2_4x4", Gson().toJson(TaskState(num = 2, timer = 125, completed = 100, finish = true)))
            .putString("state_0_5x5", Gson().toJson(TaskState(num = 0, completed = 10)))
            .commit()
        Game.click(activity, R.id.cardView2)

        assertEquals("Fast puzzles: 4x4", Game.view<Toolbar>(activity, R.id.tlbImagesList).title)
        val list = Game.view<RecyclerView>(activity, R.id.rvImagesList)
        assertEquals(6, list.adapter!!.itemCount)
        fun item(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun <T : View> View.at(id: Int) = findViewById<T>(id)
        assertEquals("Sun", item(0).at<TextView>(R.id.txtTitle).text)
        assertEquals(View.GONE, item(0).at<TextView>(R.id.txtCompleted).visibility)
        assertEquals("40%", item(1).at<TextView>(R.id.txtCompleted).text)
        assertEquals(View.VISIBLE, item(1).at<ImageView>(R.id.imgPuzzle).visibility)
        assertEquals(View.GONE, item(1).at<ImageView>(R.id.imgFinished).visibility)
        // A finished picture shows its time, 125 seconds as 02:05, and the finished mark in place
        // of a percent.
        assertEquals("02:05", item(2).at<TextView>(R.id.txtTime).text)
        assertEquals(View.VISIBLE, item(2).at<ImageView>(R.id.imgFinished).visibility)
        assertEquals(View.GONE, item(2).at<TextView>(R.id.txtCompleted).visibility)
        // Picasso loads the pictures from the assets on its own threads.
        repeat(50) {
            // Up to 50 rounds of 20 ms sleep and 20 ms of looper time give the last row's picture
            // time to arrive.
            if (item(5).at<ImageView>(R.id.taskImage).drawable == null) {
                Thread.sleep(20)
                Game.idle(20)
            }
        }
        assertNotNull(item(5).at<ImageView>(R.id.taskImage).drawable)

        item(3).performClick()
        Game.idle()
        val board = Game.current() as BoardFragment
        assertEquals(3, board.task_num)
        // Row 3 opens task 3, whose file is image4.png, since asset numbers run one above task
        // numbers.
        assertEquals("images/image4.png", board.TASK_IMAGE)
    }

    @Test
    fun theLargestBoardHasItsOwnTitleAndUpReturnsToTheMenu() {
        val activity = Game.start()
        Game.click(activity, R.id.cardView7)
        val toolbar = Game.view<Toolbar>(activity, R.id.tlbImagesList)
        assertEquals("Fast puzzles: largest board", toolbar.title)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The first ImageButton among the toolbar's children is taken as its Up button.
        Game.idle()
        assertTrue(Game.current() is MainFragment)
    }
}
