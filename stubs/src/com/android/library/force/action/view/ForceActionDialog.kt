// Stand-in for the maker's force-action library (not served): the dialog that shows one action.
package com.android.library.force.action.view

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.android.library.force.action.models.ForceActionModel

class ForceActionDialog(private val action: ForceActionModel, private val onDone: () -> Unit) : DialogFragment() {
    init {
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(action.title).setMessage(action.message)
        .setPositiveButton(action.button) { _, _ ->
            if (action.url.isNotEmpty()) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url)))
            onDone()
        }.create().apply {
            setOnShowListener { getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorButton) }
        }

    companion object {
        private var colorButton = Color.BLACK

        fun setColorButton(color: Int) {
            colorButton = color
        }
    }
}
