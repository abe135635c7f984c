/*
 * Holds the request code shared by the enroll and security-settings launches.
 */
@file:JvmName("TradeVerifySettingFragmentKt")

package com.dz.app.main.login.fragment

const val CODE_BIOMETRIC_ENROLL = 8888
