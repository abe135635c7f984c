package com.dz.common

// Callback that ignores the value it receives
internal object ShowInputPwdAction : (Int) -> Unit {
    /**
     * Does nothing, so it can be passed where no reaction to the value is wanted.
     */
    override fun invoke(value: Int) {
    }

}
