/*
 * Mutable feedback form; all text fields start null and feedbackType defaults to 1.
 */
package com.xw.callshow.draroza.bean

class PlayFeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var contactInformation: String? = null
    var content: String? = null
    var deviceId: String? = null
    var feedbackType: Int = 1
}
