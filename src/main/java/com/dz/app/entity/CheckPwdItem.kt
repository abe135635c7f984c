/*
 * Carries one success flag, which defaults to false when not supplied.
 */
package com.dz.app.entity

data class CheckPwdItem(
    val success: Boolean = false,
)
