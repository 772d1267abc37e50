/*
 * Checks that playSound plays a loaded sound, and that it returns -1 without playing both for an
 * id never loaded, a layout id here, and when isEnabled is false.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.dalnoto.fastpuzzle_landscape.Constants
import ru.dalnoto.fastpuzzle_landscape.Game
import ru.dalnoto.fastpuzzle_landscape.R

@RunWith(RobolectricTestRunner::class)
class SoundsManagerTest {
    @Test
    fun aLoadedSoundPlaysAndOneNeverLoadedOrWithSoundsOffDoesNot() {
        val activity = Game.start()
        val sounds = activity.sndm!!
        sounds.playSound(Constants.BUTTON_CLICK_SND)
        assertEquals(1, Game.clicks(activity))

        assertEquals(-1, sounds.playSound(R.layout.tile_item))
        sounds.isEnabled = false
        assertEquals(-1, sounds.playSound(Constants.BUTTON_CLICK_SND))
        assertEquals(1, Game.clicks(activity))
    }
}
