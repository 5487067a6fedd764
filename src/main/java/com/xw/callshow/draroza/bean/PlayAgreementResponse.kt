/*
 * Mutable holder for agreement fields; every property is nullable and starts null.
 */
package com.xw.callshow.draroza.bean

class PlayAgreementResponse {
    var appSource: String? = null
    var channel: String? = null
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
