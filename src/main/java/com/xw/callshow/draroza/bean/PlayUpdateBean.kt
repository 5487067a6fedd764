/*
 * Mutable record of one configuration entry: its string fields default to null and its integer
 * fields default to zero.
 */
package com.xw.callshow.draroza.bean

class PlayUpdateBean {
    var id = 0
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
    var configValue: String? = null
    var name: String? = null
    var remark: String? = null
    var updateTime: String? = null
    var createTime: String? = null
    var deleted = 0
    var status = 0
    var type = 0
    var lastValues: String? = null
}
