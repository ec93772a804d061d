// Stand-in for the maker's force-action library (not served): one action the user must answer.
package com.android.library.force.action.models

/** url, when set, is opened by the action's button. */
data class ForceActionModel(val title: String = "", val message: String = "", val button: String = "OK", val url: String = "")
