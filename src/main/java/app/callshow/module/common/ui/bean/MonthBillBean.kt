/*
 * Models a month of bills as nested serializable beans: the month holds its totals and a list of
 * DailyBill days, and each day holds its own totals and a list of BillDetail entries. Amounts are
 * kept as strings that default to "0", so any arithmetic has to parse them first. The lists
 * default to null, so readers must handle a month or day with no list at all.
 */
package app.callshow.module.common.ui.bean

import java.io.Serializable

class MonthBillBean : Serializable {
    /** 下月开始时间  */
    val nextMonth: String = ""

    /** 上月开始时间  */
    val lastMonth: String = ""

    /** 支出总额  */
    var totalExpenditureAmount: String = "0"

    /** 收入总额  */
    var totalIncomeAmount: String = "0"

    /** 每日账务详情  */
    var dailyBillDetailList: MutableList<DailyBill>? = null


    /**
     * One day's bills; weekFlag and billDate are plain strings with no format enforced here.
     */
    class DailyBill : Serializable{
        /** id  */
        var id: Long = 0

        /** 账期时间  */
        var billDate: String = ""

        /** 创建时间  */
        val createTime: String = ""

        /** 更新时间  */
        val updateTime: String = ""

        /** app 来源  */
        val appSource: String = ""

        /** 用户id  */
        var userId: Int = 0

        /** 支出金额  */
        var expenditureAmount: String = "0"

        /** 收入金额  */
        var incomeAmount: String = "0"

        var weekFlag: String = ""

        /** 账务列表  */
        var userAccountBooks: MutableList<BillDetail>? = null

        /**
         * One bill within a day; dailyBillId is meant to match the id of the DailyBill that lists
         * it, and billType is an Int while billTypeName carries its text.
         */
        class BillDetail : Serializable{
            var id: Long = 0

            /** 创建时间  */
            val createTime: String = ""

            /** 更新时间  */
            val updateTime: String = ""

            /**
             * 日账单id
             */
            var dailyBillId: Long = 0

            /** app 来源  */
            val appSource: String = ""

            /** 用户id  */
            var userId: Int = 0

            /** 账单金额  */
            var billAmount: String = "0"

            /** 账期时间  */
            var billDate: String = ""

            /**
             * 账务类型
             */
            var billType: Int = 0

            /** 账单类型名称  */
            var billTypeName: String = ""

            /** 账单名称  */
            var billName: String = ""

            /** 添加备注  */
            var remarks: String = ""
        }

    }
}
