/*
 * Callback through which the list reports the tapped task's TaskState.
 */
package ru.dalnoto.fastpuzzles.ui.list

import ru.dalnoto.fastpuzzle_landscape.model.TaskState

interface ItemClickListener {
    fun OnItemClick(state: TaskState)
}
