/*
 * Singleton OnDialogCallbackType with an empty invoke body, usable as a default.
 */
package com.dz.common

/** 找回交易密码弹窗回调, 空操作 */
object ForgetTradePwdHintDefaultCancel: OnDialogCallbackType
{
	override fun invoke()
	{
	}
}
