/*
 * Exposes the stored favourites as the flow from RealmDB.
 */
package com.android.apps.views.fragments.detail.favorite

import androidx.lifecycle.ViewModel
import com.android.apps.realm.RealmDB

class FavoriteViewModel : ViewModel() {
    val flowFavorites = RealmDB.flowFavorites()
}
