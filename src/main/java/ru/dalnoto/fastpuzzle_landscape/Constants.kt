package ru.dalnoto.fastpuzzle_landscape

/**
 * Each value here is a plain val, not const, so every read goes through the object instance. The
 * state key template takes three integers, so callers must pass exactly three Int arguments or
 * formatting fails.
 */
object Constants {

    /***************************************************************************************************
     * Имя файла данных в интерфейсе приложения
     *
     */
    val APP_DATA_CONFIG = "config.json"

    /***************************************************************************************************
     * Путь к папке assets в WebView
     *
     */
    val ASSETS_PATH = "file:///android_asset/"

    /***************************************************************************************************
     * Имя общих настроечных параметров приложения
     *
     */
    val APP_PREFERENCES = "fastpuzzle_setings"

    /***************************************************************************************************
     * Шаблон имени состояния головоломки
     *
     */
    val ASSETS_STATE_PREF = "state_%d_%dx%d"

    /***************************************************************************************************
     * Звук нажатия на кнопку
     *
     */
    val BUTTON_CLICK_SND = R.raw.sfx_button

}
