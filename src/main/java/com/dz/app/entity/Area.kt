/*
 * Two market areas, HK and CN, as enum constants.
 */
package com.dz.app.entity

enum class Area {
    HK,
    CN;
}
