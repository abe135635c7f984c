/*
 * Singleton (Int) -> Unit handler that ignores the value it receives.
 */
package com.dz.common

/** 交易密码验证弹窗回调, 空操作 */
object TradeVerifyPwdDefaultClick: (Int)-> Unit
{
    override fun invoke(which: Int)
    {
    }
}
