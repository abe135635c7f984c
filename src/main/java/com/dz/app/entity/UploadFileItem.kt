/*
 * Immutable value holding an uploaded file's metadata and URL variants, with every field
 * defaulting to empty or zero.
 */
package com.dz.app.entity

data class UploadFileItem(
    val id: Int = 0,
    val name: String = "",
    val type: Int = 0,
    val suffix: String = "",
    val url:String = "",
    val source: String = "",
    val largeUrl: String = "",
    val mediumUrl: String = "",
    val thumbnailUrl: String = ""
)
