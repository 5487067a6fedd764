/*
 * One row of the account-book list: either a day header carrying a DailyBill or an entry carrying
 * one BillDetail. The constructor that built it decides which lateinit field can be read.
 */
package com.app.callshow.playalong.ui.bill

import app.callshow.module.common.ui.bean.MonthBillBean
import com.chad.library.adapter.base.entity.SectionEntity

// The item type comes from the interface's default implementation.
class BillSection : SectionEntity {
    /**
     * Only the first constructor can make this true. PlayAccountFragment checks it before reading
     * userAccountBook.
     */
    override var isHeader: Boolean = false
    lateinit var dailyBillDetail: MonthBillBean.DailyBill
    lateinit var userAccountBook: MonthBillBean.DailyBill.BillDetail

    /**
     * Only dailyBillDetail is set here, so reading userAccountBook on this instance throws
     * UninitializedPropertyAccessException.
     */
    constructor(isHeader: Boolean, dailyBillDetail: MonthBillBean.DailyBill) {
        this.isHeader = isHeader
        this.dailyBillDetail = dailyBillDetail
    }

    /**
     * Only userAccountBook is set and the overridden flag stays false, so reading dailyBillDetail
     * throws UninitializedPropertyAccessException.
     */
    constructor(userAccountBook: MonthBillBean.DailyBill.BillDetail) {
        this.userAccountBook = userAccountBook

    }
}
