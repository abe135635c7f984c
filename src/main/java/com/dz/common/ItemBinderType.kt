package com.dz.common

import android.view.View

/** Binds one list item to its row view: (itemView, item, position). */
typealias ItemBinderType<T> = (View, T, Int) -> Unit
