/*
 * Gives the history screen RealmDB's history flow. The Factory builds the view model through its
 * no-argument constructor.
 */
package com.android.apps.views.fragments.detail.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.android.apps.realm.RealmDB

class HistoryViewModel : ViewModel() {
    fun getFlowHistories() = RealmDB.flowHistories()

    class Factory : ViewModelProvider.NewInstanceFactory()
}
