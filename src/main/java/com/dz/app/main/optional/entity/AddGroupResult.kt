/*
 * Holds a group record whose id and name are read from the JSON keys "id" and "name" through Gson,
 * and turns it into a NewOptionalGroup.
 */
package com.dz.app.main.optional.entity

import com.google.gson.annotations.SerializedName

data class AddGroupResult(
    @SerializedName("id")
    var groupId: Int = 0,
    var customerId: Int,
    @SerializedName("name")
    var groupName: String? = "",
    var orderNo: Int = 0,
    var createTime: String = "",
    var isDefault: Int = 0
) {
    fun toNewOptionalGroup(name: String?): NewOptionalGroup {
        // Uses the passed name when groupName is null or empty, or an empty string if both are
        // null; groupId fills two slots.
        return NewOptionalGroup(
            groupId,
            (if (groupName.isNullOrEmpty()) name else groupName) ?: "",
            0,
            groupId,
            0,
            0,
            (if (groupName.isNullOrEmpty()) name else groupName) ?: "",
            1,
            1,
            true,
            ArrayList()
        )
    }
}
