/*
 * Callback type fixed to Field results; adds no members to TCallback.
 */
package com.dz.app.main.market.hkstock.hkhs.fragment

import com.dz.app.entity.Field
import com.velvono.common.TCallback

interface HSHKCallback : TCallback<Field> {
}
