/*
 * Holds shared resource ids, asset locations and preference names.
 */
package ru.dalnoto.fastpuzzles

object Constants {
    val BUTTON_CLICK_SND = R.raw.sfx_button
    val ASSETS_PATH = "file:///android_asset/"
    val APP_DATA_CONFIG = "config.json"
    val APP_PREFERENCES = "fastpuzzle_setings"
    /**
     * Takes three integers, e.g. 1, 3, 3 gives state_1_3x3.
     */
    val ASSETS_STATE_PREF = "state_%d_%dx%d"
}
