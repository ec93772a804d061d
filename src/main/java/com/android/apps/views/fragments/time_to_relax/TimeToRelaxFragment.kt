/*
 * A dialog whose continue button calls the dismiss listener and does nothing else. Dismissing is
 * left to the listener. The listener is held only in a field, so it must be set before showing. A
 * dialog the system recreates starts again with the no-op.
 */
package com.android.apps.views.fragments.time_to_relax

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.android.apps.databinding.FragmentTimeToRelaxBinding

/** The break dialog; its button hands over to the dismiss listener. */
class TimeToRelaxFragment : DialogFragment() {
    private var dismissListener = {}

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentTimeToRelaxBinding.inflate(inflater, container, false).apply { buttonContinue.setOnClickListener { dismissListener() } }.root
}
