/*
 * Holds the text for a container screen's right-hand label as observable data.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BaseContainerViewModel : ViewModel() {
    val rightText = MutableLiveData<String>()
}
