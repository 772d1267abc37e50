/*
 * Builds an alert dialog whose body is a custom layout, with a title from resources and two
 * buttons that both report to this fragment's own click handler. Dismiss and cancel events call
 * the base handlers first, then log.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.util

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import ru.dalnoto.fastpuzzle_landscape.R

import timber.log.Timber

class FinishDialogFragment: DialogFragment(), DialogInterface.OnClickListener {
    lateinit var rootView: View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder = AlertDialog.Builder(getActivity())

        // получаем кастомный вид из layout-файла
        var inflater = getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Assigned only here, so reading the lateinit rootView before the framework calls
        // onCreateDialog throws.
        rootView = inflater.inflate(R.layout.finish_dialog, null)
        // заголовок
        builder.setTitle(getString(R.string.board_restart_alert_title))
        // устанавливаем layout
            .setView(rootView)
        // кнопка положительного ответа
            .setPositiveButton("OK", this)
        // кнопка отрицательного ответа
            .setNegativeButton("Отмена", this)
        // создаем AlertDialog
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The tree-count check skips the log call when no logging tree is planted.
        if (Timber.treeCount() > 0) Timber.d("Dialog 2: onDismiss")
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancel and dismiss are logged with separate messages.
        super.onCancel(dialog)

        if (Timber.treeCount() > 0) Timber.d("Dialog 2: onCancel")
    }

    override fun onClick(dialog: DialogInterface, which: Int) {

    }

}
