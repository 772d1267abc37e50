/*
 * Mutable, serializable snapshot of one puzzle's progress, with defaults so it can start empty.
 */
package ru.dalnoto.fastpuzzles.model

import java.io.Serializable

data class TaskState(var num: Int = 0, var image:String = "", var title:String = "", var timer:Long = 0, var steps:Int = 0, var tiles:String = "", var completed:Int = 0, var finish:Boolean = false):Serializable
