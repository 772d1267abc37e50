package ru.dalnoto.fastpuzzle_landscape.model

import java.io.Serializable

/****************************************************************************************************
 * Модель данных состояния головоломки
 *
 */
data class TaskState(var num: Int = 0,                 // номер задания
                     var image: String = "",           // имя файла с изображением
                     var title: String = "",           // заголовок задания
                     var timer: Long = 0L,             // таймер
                     var steps: Int = 0,               // число сделанных шагов игроком
                     var tiles: String = "",           // плитки в виде строки
                     var completed: Int = 0,           // задание выполнено (флаг 1 или 0)
                     var finish: Boolean = false       // признак завершения
                     ) : Serializable {


}
