package ru.dalnoto.fastpuzzles.exts

import java.util.Random
import kotlin.ranges.IntRange

// Random value within the range, both ends included
fun IntRange.random(): Int = Random().nextInt(endInclusive + 1 - start) + start
