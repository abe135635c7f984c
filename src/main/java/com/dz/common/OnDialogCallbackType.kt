package com.dz.common

/** Callback for a dialog button that hands nothing back. */
typealias OnDialogCallbackType = () -> Unit
