/*
 * Mutable holder of an integer time value and whether it is checked.
 */
package com.xw.callshow.draroza.bean

class PlayTimeItem(var time: Int,var isCheck:Boolean)
