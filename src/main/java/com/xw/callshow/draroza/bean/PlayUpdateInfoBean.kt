/*
 * Holds four nullable string fields; mustUpdate is text, not a Boolean.
 */
package com.xw.callshow.draroza.bean

class PlayUpdateInfoBean {
    var versionId: String? = null
    var mustUpdate: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
}
