/*
 * Returns false from both search callbacks, leaving default handling, so a subclass overrides only
 * the one it needs.
 */
package com.android.apps.utils.listener

import androidx.appcompat.widget.SearchView

open class SimpleOnQueryTextListener : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String): Boolean = false
    override fun onQueryTextChange(newText: String): Boolean = false
}
