/*
 * Singleton cancel callback; invoking it does nothing, so it fits as a default.
 */
package com.dz.common

/** 更新认证弹窗回调, 空操作 */
object UpdateCertificationDefaultCancel: OnDialogCallbackType
{
    override fun invoke()
    {
    }
}
