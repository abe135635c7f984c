// Replacement for the two org.jetbrains.anko (Anko Commons) toast helpers the app calls
// (com/dz/app/manager/ServerManager.kt, com/dz/common/DzUtilsKt.kt), written from those calls:
// a short android.widget.Toast is made, shown and returned.
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: Int): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
