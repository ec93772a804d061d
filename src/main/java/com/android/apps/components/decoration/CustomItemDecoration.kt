package com.android.apps.components.decoration

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** A line between rows. */
class CustomItemDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
