/*
 * Turns OnGetValueCallback with a Boolean value into its own named interface type.
 */
package com.dz.app.main.market.util

import com.velvono.common.OnGetValueCallback

interface OnGetScrollStateCallback: OnGetValueCallback<Boolean>
