/*
 * Immutable record of four strings, each defaulting to empty when omitted.
 */
package com.dz.app.entity

data class OpenAccInfoItem(
        val userName: String = "",
        val idNo: String = "",
        val national: String = "",// 民族
        val cardedPlace: String = ""
)
