/*
 * Holds a nullable code defaulting to 0, plus a nested nullable city, province and sp.
 */
package com.xw.callshow.draroza.bean

class PlayPhoneAddressBean {
    var code: Int? = 0
    var data: DataDTO? = null


    class DataDTO {
        var city: String? = null
        var province: String? = null
        var sp: String? = null
    }
}
