/*
 * Carries three nullable string fields, each null until the caller assigns it.
 */
package com.xw.callshow.draroza.bean

class PlayUpdateRequest {
    var appSource: String? = null
    var configKey: String? = null
    var channelName: String? = null

}
