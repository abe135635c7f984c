/*
 * Declares an empty open class with no state or behavior, usable as a base type.
 */
package com.velvono.app

open class WrapData
