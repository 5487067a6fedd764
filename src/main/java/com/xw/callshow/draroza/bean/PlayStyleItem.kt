/*
 * Mutable holder of two integers, style and resource, plus a checked flag.
 */
package com.xw.callshow.draroza.bean

class PlayStyleItem(var style: Int,var resource: Int,var isCheck:Boolean)
