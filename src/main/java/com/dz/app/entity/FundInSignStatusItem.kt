/*
 * Carries one nullable string field, which stays null when unset.
 */
package com.dz.app.entity

data class FundInSignStatusItem(
    var signForeignManageRisk: String? = null,
)
