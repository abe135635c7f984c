/*
 * Tells observers through clearFlag to reset the views of a password-setting screen.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BaseSetPwdViewModel : ViewModel() {
    val clearFlag = MutableLiveData<Int>()

    fun resetViews() {
        clearFlag.value = 100
    }
}
