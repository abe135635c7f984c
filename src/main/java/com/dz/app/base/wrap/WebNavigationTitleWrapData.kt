/*
 * WrapData carrying only a navigation title, compared by that title.
 */
package com.dz.app.base.wrap

import com.velvono.app.WrapData

data class WebNavigationTitleWrapData(val title: String) : WrapData() {
}
