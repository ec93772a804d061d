/*
 * Home screen states: FirstLoad or Loading before data arrives, then Success with blocks and
 * genres, or Error.
 */
package com.android.apps.views.activities.main

import com.android.apps.model.BlockMovie
import com.android.apps.model.Genre

sealed class HomePageState {
    object FirstLoad : HomePageState()
    object Loading : HomePageState()
    data class Success(val blockAnime: List<BlockMovie>, val genres: ArrayList<Genre>) : HomePageState()
    object Error : HomePageState()
}
