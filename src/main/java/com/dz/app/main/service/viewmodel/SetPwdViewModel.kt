/*
 * Holds the page state of a password-setting flow as a string in destination, which the screen
 * observes in order to navigate. init() fixes the flow type and the first page, and then
 * nextPage() and toPreviousPage() move along a path chosen by that type. The two reset types walk
 * through the user profile, verify code and password pages before reaching NEXT_FLOW. Bind-and-set
 * and modify go straight from the password page to NEXT_FLOW, or back to FINISH_FLOW. init() must
 * run first, because the type starts at 0, which neither navigation method handles.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dz.app.entity.InputProfile

class SetPwdViewModel : ViewModel() {

    companion object {
        const val INPUT_USER_PROFILE = "input_user_profile"
        const val INPUT_VERIFY_CODE = "input_verify_code"
        const val INPUT_PWD = "input_pwd"
        const val FINISH_FLOW = "finish_flow"
        const val NEXT_FLOW = "next_flow"

        const val TYPE_RESET_SERVICE_PWD = 1
        const val TYPE_RESET_TRADE_PWD = 2
        const val TYPE_BIND_SERVICE_SET_PWD = 3
        const val TYPE_MODIFY_PWD = 4
        //验证
        const val TYPE_2FA_AUTH =5
    }

    /**
     * Holds one of the page or flow-exit constants from the companion, and stays null until init()
     * sets a start page.
     */
    val destination = MutableLiveData<String>()
    val userProfile = MutableLiveData<InputProfile>()
    private var serviceType = 0

    //入口携带参数
    fun init(serviceType: Int) {
        this.serviceType = serviceType
        // TYPE_2FA_AUTH and unknown types set no start page, so destination stays null and later
        // navigation calls do nothing for them.
        when (serviceType) {
            TYPE_RESET_SERVICE_PWD, TYPE_RESET_TRADE_PWD -> {
                destination.value = INPUT_USER_PROFILE
            }
            TYPE_BIND_SERVICE_SET_PWD, TYPE_MODIFY_PWD -> {
                destination.value = INPUT_PWD
            }
        }
    }

    //下一页
    fun nextPage() {
        when (serviceType) {
            TYPE_BIND_SERVICE_SET_PWD -> {
                destination.value = NEXT_FLOW
            }
            TYPE_MODIFY_PWD -> {
                destination.value = NEXT_FLOW
            }
            TYPE_RESET_SERVICE_PWD -> {
                // For a reset the path is INPUT_USER_PROFILE, then INPUT_VERIFY_CODE, then
                // INPUT_PWD, then NEXT_FLOW. Calling again at NEXT_FLOW matches no branch and
                // changes nothing.
                when (destination.value) {
                    INPUT_USER_PROFILE -> {
                        destination.value = INPUT_VERIFY_CODE
                    }
                    INPUT_VERIFY_CODE -> {
                        destination.value = INPUT_PWD
                    }
                    INPUT_PWD -> {
                        destination.value = NEXT_FLOW
                    }
                }
            }
            TYPE_RESET_TRADE_PWD -> {
                when (destination.value) {
                    INPUT_USER_PROFILE -> {
                        destination.value = INPUT_VERIFY_CODE
                    }
                    INPUT_VERIFY_CODE -> {
                        destination.value = INPUT_PWD
                    }
                    INPUT_PWD -> {
                        destination.value = NEXT_FLOW
                    }
                }
            }
        }
    }

    //页面返回
    fun toPreviousPage() {
        when (serviceType) {
            TYPE_BIND_SERVICE_SET_PWD -> {
                destination.value = FINISH_FLOW
            }
            TYPE_MODIFY_PWD -> {
                destination.value = FINISH_FLOW
            }
            TYPE_RESET_SERVICE_PWD -> {
                // Back steps undo nextPage() one page at a time, and from the first page they
                // leave the flow with FINISH_FLOW. At NEXT_FLOW or FINISH_FLOW nothing changes.
                when (destination.value) {
                    INPUT_USER_PROFILE -> {
                        destination.value = FINISH_FLOW
                    }
                    INPUT_VERIFY_CODE -> {
                        destination.value = INPUT_USER_PROFILE
                    }
                    INPUT_PWD -> {
                        destination.value = INPUT_VERIFY_CODE
                    }
                }
            }
            TYPE_RESET_TRADE_PWD -> {
                when (destination.value) {
                    INPUT_USER_PROFILE -> {
                        destination.value = FINISH_FLOW
                    }
                    INPUT_VERIFY_CODE -> {
                        destination.value = INPUT_USER_PROFILE
                    }
                    INPUT_PWD -> {
                        destination.value = INPUT_VERIFY_CODE
                    }
                }
            }
        }
    }

    /**
     * Submitting is the same as moving forward, so for the bind and modify types it ends the flow
     * with NEXT_FLOW.
     */
    fun submit(){
        nextPage()
    }
}
