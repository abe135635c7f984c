package com.dz.app.main.optional.widget

import android.text.InputFilter

/**
 * 分组名称输入过滤：名称最多 maxLength 个字符，超出部分的输入被拒绝（只收下还放得下的部分）。
 */
class NameLengthFilter(maxLength: Int) : InputFilter.LengthFilter(maxLength)
