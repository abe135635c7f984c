package com.dz.app.entity

/**
 * 通知频率：0、每天; 1、每次启动, 2、仅一次
 *
 */
enum class Frequency(val type: Int) {

    //每天
    ONCE_A_DAY(0),

    //每次启动
    EVERY_LAUNCH(1),

    //仅一次
    ONCE_EVER(2)
}
