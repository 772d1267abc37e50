/*
 * Plays boards through the real UI and checks the tiles, tools, timer, finish panel and saved
 * progress. openBoard clicks a size card and then a picture row. tiles reads each grid child's
 * TileInfo tag in grid order, so a list index is a place on the board, while currentTileNum names
 * the piece shown there. solve uses drop to put every piece in place. saved reads the TaskState
 * JSON stored under keys such as state_0_3x3, which give the picture and then the board size.
 */
package ru.dalnoto.fastpuzzle_landscape.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

import ru.dalnoto.fastpuzzle_landscape.Constants
import ru.dalnoto.fastpuzzle_landscape.Game
import ru.dalnoto.fastpuzzle_landscape.R
import ru.dalnoto.fastpuzzle_landscape.model.TaskState
import ru.dalnoto.fastpuzzle_landscape.model.TileInfo
import ru.dalnoto.fastpuzzle_landscape.ui.util.UiUtils

@RunWith(RobolectricTestRunner::class)
class BoardFragmentTest {
    private lateinit var activity: MainActivity

    private fun openBoard(card: Int, picture: Int): BoardFragment {
        // JUnit builds a new instance for each test, so this starts the game at most once per test
        // and keeps an activity that the test set itself.
        if (!::activity.isInitialized) activity = Game.start()
        Game.click(activity, card)
        row(picture).performClick()
        Game.idle()
        return Game.current() as BoardFragment
    }

    private fun row(picture: Int): View =
        Game.view<RecyclerView>(activity, R.id.rvImagesList).findViewHolderForAdapterPosition(picture)!!.itemView

    private fun tiles(board: BoardFragment) =
        (0 until board.gdGrid.childCount).map { board.gdGrid.getChildAt(it).tag as TileInfo }

    private fun picture(tile: TileInfo): Bitmap = (tile.tileDrawable as BitmapDrawable).bitmap

    private fun drop(dragged: TileInfo, onto: TileInfo) {
        Game.drop(dragged.view, onto.view)
        Game.idle(10)
    }

    private fun restart() {
        Game.click(activity, R.id.btnRestart)
        // The restart button opens a confirmation, and the test presses its positive button to go
        // through with it.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Game.idle()
    }

    /** Drops tiles until each stands in its place. */
    private fun solve(board: BoardFragment) {
        for (place in 0 until board.gdGrid.childCount) {
            val tiles = tiles(board)
            val tile = tiles.first { it.currentTileNum == place }
            // Each drop swaps the contents of two places and fixes one. With order 1,0,2,… place 0
            // swaps with place 1, giving 0,1,2,… Earlier places already hold their pieces, so at
            // most childCount - 1 drops are made.
            if (tile !== tiles[place]) drop(tile, tiles[place])
        }
        Game.idle()
    }

    private fun saved(key: String): TaskState? =
        activity.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).getString(key, null)
            ?.let { Gson().fromJson(it, TaskState::class.java) }

    @Test
    fun theBoardIsThePictureCutAndShuffledAndADropSwapsTwoTilesUntilItIsWhole() {
        val board = openBoard(R.id.cardView1, 0)
        val tiles = tiles(board)
        assertEquals((0..8).toSet(), tiles.map { it.currentTileNum }.toSet())
        // The picture is scaled to three tiles wide and high plus one pixel. Each tile's piece,
        // cut at its x and y, must match the tile's bitmap pixel for pixel.
        val whole = board.resizeBitmap(board.assetsRepo!!.getBitmapFromAsset("images/image1.png")!!,
            3 * board.TILE_WIDTH + 1, 3 * board.TILE_HEIGHT + 1)
        for (tile in tiles) {
            val piece = board.getTileImage(whole, board.TILE_WIDTH, board.TILE_HEIGHT, tile.x, tile.y)
            assertTrue(picture(tile).sameAs(piece))
        }

        val (a, b) = tiles
        val (pictureA, pictureB) = picture(a) to picture(b)
        val (numberA, numberB) = a.currentTileNum to b.currentTileNum
        drop(a, b)
        assertTrue(picture(a).sameAs(pictureB) && picture(b).sameAs(pictureA))
        // A drop swaps both the pictures and the piece numbers of the two places, and counts one
        // step.
        assertEquals(listOf(numberB, numberA), listOf(a.currentTileNum, b.currentTileNum))
        assertEquals("1", board.txtSteps.text)
        assertEquals(3, Game.clicks(activity))

        val time = board.timer
        Game.idle(3000)
        // The timer counts seconds of looper time, so 3000 ms of idling adds 3.
        assertEquals(time + 3, board.timer)

        solve(board)
        assertEquals(View.VISIBLE, board.incFinishDialog.visibility)
        assertEquals(board.txtSteps.text, board.txtFinishStepsValue.text)
        assertEquals(UiUtils.convertSecondsToHMmSs(board.timer), board.txtFinishTimeValue.text)
        // Picture 0 on the 3x3 board is stored under state_0_3x3, marked finished at 100 percent.
        val state = saved("state_0_3x3")!!
        assertTrue(state.finish)
        assertEquals(100, state.completed)
        val finished = board.timer
        Game.idle(2000)
        assertEquals(finished, board.timer)
        // Once the board is finished, the timer stays still, both while idling and through a full
        // pause, stop, restart, start and resume of the activity.
        Game.controller.pause().stop().restart().start().resume()
        Game.idle(2000)
        assertEquals(finished, board.timer)
        activity.onBackPressed()
        Game.idle()
        assertTrue(saved("state_0_3x3")!!.finish)
    }

    @Test
    fun theToolsShowThePreviewTheGridLinesAndTheTilesOutOfPlaceAndRestart() {
        val board = openBoard(R.id.cardView2, 1)
        Game.click(activity, R.id.btnPreview)
        assertEquals(View.VISIBLE, board.clPreview.visibility)
        Game.click(activity, R.id.clPreview)
        assertEquals(View.GONE, board.clPreview.visibility)

        assertTrue(tiles(board).none { Game.fadedIn(it.imgBorder) || Game.fadedIn(it.imgMask) })
        Game.click(activity, R.id.btnBorders)
        // The borders button toggles: one click fades every tile's border in, and a second fades
        // them all out.
        assertTrue(tiles(board).all { Game.fadedIn(it.imgBorder) })
        Game.click(activity, R.id.btnBorders)
        assertTrue(tiles(board).none { Game.fadedIn(it.imgBorder) })

        val (a, b) = tiles(board)
        drop(a, b)
        Game.click(activity, R.id.btnCheck)
        // Check fades in the mask on exactly the tiles that are not in place, and no mask on the
        // others.
        for (tile in tiles(board)) assertEquals(!tile.isValid, Game.fadedIn(tile.imgMask))

        restart()
        assertEquals("0", board.txtSteps.text)
        assertEquals(16, board.gdGrid.childCount)
        // Restart rebuilds the 4x4 grid with 16 new tiles, so the TileInfo a is no longer among
        // them, and nothing is left stored under state_1_4x4.
        assertFalse(tiles(board).contains(a))
        assertNull(saved("state_1_4x4"))
    }

    @Test
    fun theFinishPanelGoesToTheNextPictureRepeatsClosesAndGoesHome() {
        activity = Game.start()
        // The stored state gives picture 0 on 3x3 four steps and pieces 1 and 0 swapped, to be
        // restored when Next reaches it.
        activity.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("state_0_3x3", Gson().toJson(TaskState(steps = 4, tiles = "1,0,2,3,4,5,6,7,8"))).commit()
        val board = openBoard(R.id.cardView1, 5)
        solve(board)
        Game.click(activity, R.id.btnNext)
        // Next after picture 5, the last of six, wraps around to picture 0, whose stored steps and
        // tile order are loaded.
        assertEquals(0, board.task_num)
        assertEquals("images/image1.png", board.TASK_IMAGE)
        assertEquals(View.GONE, board.incFinishDialog.visibility)
        assertEquals("4", board.txtSteps.text)
        assertEquals(listOf(1, 0, 2, 3, 4, 5, 6, 7, 8), tiles(board).map { it.currentTileNum })

        solve(board)
        val solved = tiles(board)
        Game.click(activity, R.id.btnRepeat)
        assertEquals(View.GONE, board.incFinishDialog.visibility)
        assertEquals("images/image1.png", board.TASK_IMAGE)
        assertNotEquals(solved, tiles(board))

        solve(board)
        Game.click(activity, R.id.clFinishOverlay)
        assertEquals(View.GONE, board.incFinishDialog.visibility)
        Game.click(activity, R.id.btnHome)
        assertTrue(Game.current() is ImagesListFragment)
    }

    @Test
    fun leavingTheBoardSavesItAndComingBackRestoresItUnlessItWasFinished() {
        activity = Game.start()
        Game.click(activity, R.id.cardView1)
        row(2).performClick()
        // Completes the board's pending fragment transaction so that Back reaches the board, not
        // the list.
        activity.supportFragmentManager.executePendingTransactions()
        activity.onBackPressed()
        activity.supportFragmentManager.executePendingTransactions()
        Game.idle()
        assertTrue(Game.current() is ImagesListFragment)
        // Leaving a board with no move made stores nothing.
        assertNull(saved("state_2_3x3"))

        activity.onBackPressed()
        Game.idle()
        var board = openBoard(R.id.cardView1, 2)
        val first = tiles(board)
        drop(first.first { it.currentTileNum == 0 }, first[0])
        val order = tiles(board).map { it.currentTileNum }
        val inPlace = tiles(board).count { it.isValid }
        activity.onBackPressed()
        Game.idle()
        val state = saved("state_2_3x3")!!
        assertEquals(order.joinToString(","), state.tiles)
        assertEquals(1, state.steps)
        // completed is the whole percent of tiles in place: with 4 of 9 in place it is 4 * 100 / 9
        // = 44.
        assertEquals(inPlace * 100 / 9, state.completed)
        assertEquals(View.VISIBLE, row(2).findViewById<TextView>(R.id.txtCompleted).visibility)
        assertEquals("${state.completed}%", row(2).findViewById<TextView>(R.id.txtCompleted).text)

        activity.onBackPressed()
        Game.idle()
        board = openBoard(R.id.cardView1, 2)
        assertEquals(order, tiles(board).map { it.currentTileNum })
        assertEquals("1", board.txtSteps.text)
        restart()
        assertEquals("0", board.txtSteps.text)
        // Restart zeroes the steps, and the new order is expected to differ from the saved one.
        assertNotEquals(order, tiles(board).map { it.currentTileNum })

        solve(board)
        activity.onBackPressed()
        Game.idle()
        // A finished board is marked in the list, and reopening it starts over, with 0 steps and
        // not finished.
        assertEquals(View.VISIBLE, row(2).findViewById<ImageView>(R.id.imgFinished).visibility)
        activity.onBackPressed()
        Game.idle()
        board = openBoard(R.id.cardView1, 2)
        assertEquals("0", board.txtSteps.text)
        assertFalse(board.isFinished)
    }

    @Test
    fun theLargestBoardTakesTheTileSizeFrom44To64DpThatFillsTheGridBest() {
        val board = openBoard(R.id.cardView7, 0)
        val density = activity.resources.displayMetrics.density
        assertEquals(board.TILE_WIDTH, board.TILE_HEIGHT)
        assertTrue(board.TILE_WIDTH >= (44 * density).toInt() && board.TILE_WIDTH <= (64 * density).toInt())
        assertEquals(board.gridSize!!.x / board.TILE_WIDTH, board.maxCols)
        assertEquals(board.gridSize!!.y / board.TILE_WIDTH, board.maxRows)
        assertEquals(board.maxCols * board.maxRows, board.gdGrid.childCount)
        // 50 divides both 1000 and 600, giving 20 by 12 tiles with nothing left over, while 60
        // fits 600 exactly but leaves 40 of 1000.
        assertEquals(50, board.calcBetterTileSize(android.graphics.Point(1000, 600)))
    }
}
