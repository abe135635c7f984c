/*
 * Boolean flags for which trend range, all, prev, in or post, a data set covers.
 */
package com.velvono.quote.entity

interface ViewUSTrendRange {
    val isAll: Boolean
    val isIn: Boolean
    val isPost: Boolean
    val isPrev: Boolean
}
