/*
 * Holds a name and phone string and derives a dialable number from the phone string.
 */
package com.dz.app.entity

import com.velvono.util.NumberUtils

data class TelItem(
    val name: String = "",
    val phoneNum: String = ""
) {
    /**
     * Strips brackets, plus signs, hyphens and spaces. If what is left is numeric, the original
     * phoneNum is returned unchanged. Otherwise only its first five characters are kept, so
     * "ab(12)cdef" gives "ab(12", and strings of five or fewer characters give "".
     */
    val realTel: String
        get() = if (NumberUtils.isNumeric(phoneNum.replace("(", "").replace(")", "").replace("（", "").replace("）", "")
                .replace("+", "")
                .replace("-", "")
                .replace(" ", ""))
        ) {
            phoneNum
        } else {
            if (phoneNum.length > 5) {
                phoneNum.substring(0, 5)
            } else {
                ""
            }
        }


}
