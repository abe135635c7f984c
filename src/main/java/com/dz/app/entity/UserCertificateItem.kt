/*
 * Immutable value holding a user's ID details, with all six fields defaulting to empty strings.
 */
package com.dz.app.entity

data class UserCertificateItem (
    val expires: String = "",
    val idNumber: String = "",
    val idNumberExpiryDate: String = "",
    val idType: String = "",
    val idTypeDesc: String = "",
    val placeOfIssue: String = ""
)
