/*
 * Mutable video record: numeric id and duration default to zero, contentUri to null.
 */
package com.xw.callshow.draroza.bean

import android.net.Uri

class PlayVideoInfo {
    var id: Long = 0
    var duration: Int = 0
    var contentUri: Uri? = null


    override fun toString(): String {
        return "VideoInfo(id=$id, duration=$duration, contentUri=$contentUri)"
    }
}
