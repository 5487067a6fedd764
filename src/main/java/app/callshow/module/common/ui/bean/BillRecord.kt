/*
 * Holds one bill entry as a serializable record; billAmount is a BigDecimal and stays null until
 * it is set, while the text fields default to empty.
 */
package app.callshow.module.common.ui.bean

import java.io.Serializable
import java.math.BigDecimal

class BillRecord : Serializable {
    var id: Long = 0

    /** 账期时间  */
    var billDate: String? = ""

    /** 账单金额  */
    var billAmount: BigDecimal? = null

    /**
     * 账务类型
     */
    var billType: Int? = null

    var billName: String? = ""

    /** 添加备注  */
    var remarks: String? = ""

    var billTypeName: String = ""
}
