/*
 * Pairs a date string with a month bill summary, which may be null.
 */
package app.callshow.module.common.ui.bean

import java.io.Serializable

class HomeBillItem : Serializable {
    var date: String = ""
    var JZHomeBillBean: MonthBillBean? = null
}
