/*
 * Builds the finish dialog: the finish_dialog layout is inflated into rootView and shown under the
 * board-restart title. Both the positive and negative buttons report to this fragment's onClick.
 * Dismiss and cancel events are only logged, and only when a Timber tree is planted.
 */
package ru.dalnoto.fastpuzzles.ui.util

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import ru.dalnoto.fastpuzzles.R

import timber.log.Timber

class FinishDialogFragment : DialogFragment(), DialogInterface.OnClickListener {
    /**
     * Assigned only in onCreateDialog, so reading it before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        rootView = inflater.inflate(R.layout.finish_dialog, null)

        builder.setTitle(getString(R.string.board_restart_alert_title));
        builder.setView(rootView)
        builder.setPositiveButton("OK", this)
                .setNegativeButton("Отмена", this)

        val mainDlg = builder.create()
        return mainDlg
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The treeCount check skips the log call when no tree is planted.
        if(Timber.treeCount() > 0)Timber.d("Dialog 2: onDismiss")
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if(Timber.treeCount() > 0)Timber.d("Dialog 2: onCancel")
    }
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(which) {

        }
    }
}
