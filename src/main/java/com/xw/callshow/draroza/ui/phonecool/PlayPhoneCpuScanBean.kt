package com.xw.callshow.draroza.ui.phonecool

/**
 * isComplete is a var because the timer flips it in place and then notifies that row.
 */
data class PlayPhoneCpuScanBean(var content:String, var isComplete:Boolean)
