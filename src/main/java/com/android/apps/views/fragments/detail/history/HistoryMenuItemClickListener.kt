/*
 * Handles the history toolbar. Only the delete item is consumed: the ids of the titles selected in
 * the controller go to RealmDB.deleteHistories. Any other item returns false.
 */
package com.android.apps.views.fragments.detail.history

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.android.apps.R
import com.android.apps.realm.RealmDB

/** Delete: the selected titles leave the history, or every entry when none is selected. */
class HistoryMenuItemClickListener(private val fragment: HistoryFragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.delete) return false
        RealmDB.deleteHistories(fragment.animesController.getAnimeSelected().map { it.id })
        return true
    }
}
