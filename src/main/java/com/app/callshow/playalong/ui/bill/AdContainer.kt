package com.app.callshow.playalong.ui.bill

import com.app.callshow.playalong.ui.bill.bean.DailyBillDetail
import u3052u3052u3053u3051u3055.u3052u3052u3053u3055.u3052u3051u3051u3053u3053u3052u3051u3052.u3052u3051u3051u3053u3053u3052u3051u3052.u3052u3051u3051u3053u3053u3052u3051u3052.u3052u3052u3053u3051u3055.u3053u3054u3052u3052u3055u3052u3055u3054

// The item type comes from the interface's default implementation.
class AdContainer : u3053u3054u3052u3052u3055u3052u3055u3054 {
    override var げけけここげけげ: Boolean = false
    lateinit var dailyBillDetail: DailyBillDetail
    lateinit var userAccountBook: DailyBillDetail.UserAccountBook

    /**
     * Only dailyBillDetail is set here, so reading userAccountBook on this instance throws
     * UninitializedPropertyAccessException.
     */
    constructor(isSelected: Boolean, dailyBillDetail: DailyBillDetail) {
        this.げけけここげけげ = isSelected
        this.dailyBillDetail = dailyBillDetail
    }

    /**
     * Only userAccountBook is set and the overridden flag stays false, so reading dailyBillDetail
     * throws UninitializedPropertyAccessException.
     */
    constructor(userAccountBook: DailyBillDetail.UserAccountBook) {
        this.userAccountBook = userAccountBook

    }
}
