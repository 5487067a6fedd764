/*
 * Binds BillSection rows to two layouts: header rows to play_item_bill_header and entries to
 * play_item_bill. The section adapter picks convertHeader or convert by isHeader, so each method
 * reads only the lateinit field its constructor set.
 */
package com.xw.callshow.draroza.account

import com.app.callshow.playalong.ui.bill.BillSection
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R

/** The month's bills: a header per day with its totals, then that day's entries. */
class PlayBillAdapter : BaseSectionQuickAdapter<BillSection, BaseViewHolder>(R.layout.play_item_bill_header, R.layout.play_item_bill) {

    override fun convertHeader(helper: BaseViewHolder, item: BillSection) {
        val day = item.dailyBillDetail
        // The header shows the day's date followed by its weekFlag, then the day's expense and
        // income sums.
        helper.setText(R.id.tv_bill_day, "${day.billDate} ${day.weekFlag}")
            .setText(R.id.tv_bill_day_total, "支出 ${day.expenditureAmount}  收入 ${day.incomeAmount}")
    }

    override fun convert(holder: BaseViewHolder, item: BillSection) {
        val bill = item.userAccountBook
        holder.setText(R.id.tv_bill_type, bill.billTypeName)
            .setText(R.id.tv_bill_name, bill.billName.ifEmpty { bill.remarks })
            .setText(R.id.tv_bill_amount, (if (bill.billType == PlayBillStore.INCOME) "+" else "-") + bill.billAmount)
    }
}
