/*
 * Singleton cancel callback whose invoke has no effect, usable as a default.
 */
package com.dz.common

/** 修改交易密码弹窗回调, 空操作 */
object ModifyTradePwdDefaultCancel: OnDialogCallbackType
{
    override fun invoke()
    {
    }
}
