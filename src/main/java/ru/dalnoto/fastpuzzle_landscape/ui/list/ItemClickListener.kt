/*
 * Callback through which the list reports the task whose card was tapped.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.list

import ru.dalnoto.fastpuzzle_landscape.model.TaskState

interface ItemClickListener {
    fun OnItemClick(taskState: TaskState)
}
