package ru.dalnoto.fastpuzzle_landscape.exts

import java.util.Random

import kotlin.ranges.IntRange

/**************************************************************************************************
 * Случайное число в диапазоне значений
 *
 */
fun IntRange.random() = Random().nextInt((endInclusive + 1) - start) + start
