package ru.dalnoto.fastpuzzle_landscape.model

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView

import ru.dalnoto.fastpuzzle_landscape.R

/**************************************************************************************************
 * Класс, описывающий параметры плитки поля головоломки.
 *
 * view — макет плитки
 * num — порядковый номер плитки
 * currentTileNum — номер плитки в текущей точке
 * x, y — позиция плитки в таблице
 */
class TileInfo(val view: View,
               val num: Int,
               var currentTileNum: Int,
               var x: Int,
               var y: Int) {

    /**********************************************************************************************
     * Дочерние Views:
     *
     * imgTile — изображение плитки
     * imgBorder — изображение обводки плитки
     * imgMask — изображение маски плитки
     *
     */
    lateinit var imgTile: ImageView
    lateinit var imgBorder: ImageView
    lateinit var imgMask: ImageView


    /**********************************************************************************************
     * Конструктор
     *
     * Дочерние элементы берутся из макета плитки, маска сразу скрывается
     *
     */
    init {
        // The tile layout must contain imgTile, imgBorder and imgMask, since all three lateinit
        // fields are read by the methods below.
        imgTile = view.findViewById(R.id.imgTile)
        imgBorder = view.findViewById(R.id.imgBorder)
        imgMask = view.findViewById(R.id.imgMask)

        // The mask and the border are hidden with zero duration so a new tile shows neither from
        // the first frame; the grid lines and the check show them.
        showTileMask(false, 0)
        showTileBorder(false, 0)

    }


    /**********************************************************************************************
     * Проверка плитки пазла на правильность нахождения в таблице
     *
     */
    val isValid: Boolean get() = num == currentTileNum


    /**********************************************************************************************
     * Установить изображение плитки
     *
     */
    fun setTileDrawable(drawable: Drawable) {
        imgTile.setImageDrawable(drawable)
    }

    /**********************************************************************************************
     * Установить изображение плитки из битмап
     *
     */
    fun setTileBitmap(bitmap: Bitmap) {
        imgTile.setImageBitmap(bitmap)
    }

    /**********************************************************************************************
     * Получить изображение плитки
     *
     */
    val tileDrawable: Drawable
        get() = imgTile.drawable

    /**********************************************************************************************
     * Показать/скрыть обводку плитки
     *
     */
    fun showTileBorder(show: Boolean, duration: Long = -1) {
        // The border and the mask share one fade routine, so both follow the same duration rule.
        showSpecialView(imgBorder, show, duration)
    }

    /**********************************************************************************************
     * Показать/скрыть маску плитки
     *
     */
    fun showTileMask(show: Boolean, duration: Long = -1) {
        showSpecialView(imgMask, show, duration)
    }

    /**********************************************************************************************
     * Показать/скрыть дочерний элемент плитки анимацией
     *
     */
    fun showSpecialView(view: View, show: Boolean, duration: Long = -1) {

        // The animation is loaded anew on every call, so each show or hide starts from its own
        // fresh instance.
        val animation = AnimationUtils.loadAnimation(
                view.context,
                if (show) R.anim.fade_in else R.anim.fade_out)
        // fillAfter keeps the last frame after the animation ends, so a faded-out view stays
        // hidden even though its visibility is never changed.
        animation.fillAfter = true
        // A negative duration, the default -1, keeps the duration defined in the animation
        // resource; zero applies the end state at once.
        if (duration >= 0) {
            animation.duration = duration
        }

        view.startAnimation(animation)

    }

}
