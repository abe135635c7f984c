/*
 * Mutable holder for auto-fit text settings, enabled by default with sizes from 6 to 15.
 */
package com.velvono.quote.list.nq

class AutoFit (var auto:Boolean=true,var maxTextSize:Float=15f,var minTextSize:Float=6f,var textLength:Int=6)
