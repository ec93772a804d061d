// Stand-in for the maker's force-action library (not served): shows the configured actions in turn.
package com.android.library.force.action

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.android.library.force.action.models.ForceActionModel
import com.android.library.force.action.view.ForceActionDialog

class ForceActions {
    companion object {
        var appId = ""
        var version = ""

        fun initialize(appId: String, version: String) {
            this.appId = appId
            this.version = version
        }

        /** Shows each action in a dialog, the next once the last is answered. */
        fun check(activity: FragmentActivity, actions: List<ForceActionModel>, fm: FragmentManager, callback: Callback) {
            val action = actions.firstOrNull() ?: return
            ForceActionDialog(action) {
                callback.continueNextAction(action)
                check(activity, actions.drop(1), fm, callback)
            }.show(fm, ForceActionDialog::class.java.name)
        }

        interface Callback {
            fun continueNextAction(forceActionModel: ForceActionModel)
        }
    }
}
