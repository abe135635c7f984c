/*
 * Two build flavors: custom replacement packaging and unified baseline packaging.
 */
package com.dz.app.manager

/**
 * 自定义打包[自定义替换]与基线打包[统一基线]
 */
enum class AppFlavor {

    CUSTOM,
    BASELINE

}
