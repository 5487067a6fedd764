/*
 * Shows the current month's account book. initData reads the month from PlayBillStore.getMonth and
 * writes the month and totals into the header views. It then flattens each day into a header row
 * followed by that day's entries for PlayBillAdapter. saveBill adds an entry from the form, and a
 * tap on an entry offers deletion. Both write to PlayBillStore and then call initData again, so
 * the screen is always rebuilt from the store rather than patched.
 */
package com.xw.callshow.draroza.account

import android.view.View
import android.widget.RadioButton
import app.callshow.module.common.ui.DeleteDialog
import app.callshow.module.common.ui.bean.MonthBillBean
import com.app.callshow.playalong.ui.bill.BillSection
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayFragment
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import com.xw.callshow.draroza.util.PlayToastUtils
import kotlinx.android.synthetic.main.fragment_play_account.*
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Tab 4, the account book: this month's totals, its entries by day, adding and deleting one. */
class PlayAccountFragment : BasePlayFragment() {

    /**
     * Set on rv_bill in initView; initData replaces its whole list each time.
     */
    private val adapter = PlayBillAdapter()

    override fun setLayoutResId(): Int {
        return R.layout.fragment_play_account
    }

    override fun initView() {
        PlayStatusBarUtil.setPaddingSmart(requireContext(), ll_account_top)
        rv_bill.adapter = adapter
        tv_add_bill.setOnClickListener {
            ll_add_bill.visibility = if (ll_add_bill.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        tv_save_bill.setOnClickListener { saveBill() }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // Day headers carry no userAccountBook, so they are skipped before it is read.
            if (item.isHeader) return@setOnItemClickListener
            val dialog = DeleteDialog(requireActivity())
            dialog.setOnDeleteClickListener(object : DeleteDialog.OnDeleteClickListener {
                override fun delete() {
                    // Removes every stored entry with this id, then reloads the month so both the
                    // list and the totals reflect the change.
                    PlayBillStore.delete(item.userAccountBook.id)
                    initData()
                }
            })
            dialog.show()
        }
    }

    override fun initData() {
        // The month key is yyyy-MM in the default locale, the same prefix PlayBillStore matches
        // against each billDate.
        val month = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(Date())
        val bean = PlayBillStore.getMonth(month)
        tv_bill_month.text = month
        tv_expenditure.text = "支出 ${bean.totalExpenditureAmount}"
        tv_income.text = "收入 ${bean.totalIncomeAmount}"
        val list = mutableListOf<BillSection>()
        // Rows go header first, then that day's entries, in the store's order of latest day first.
        // A null list of days or of entries adds nothing.
        bean.dailyBillDetailList?.forEach { day ->
            list.add(BillSection(true, day))
            day.userAccountBooks?.forEach { list.add(BillSection(it)) }
        }
        adapter.setList(list)
    }

    private fun saveBill() {
        // Empty or non-numeric text gives null, which stops here with a prompt and stores nothing.
        val amount = et_bill_amount.text.toString().toBigDecimalOrNull()
        if (amount == null) {
            PlayToastUtils.showShort("请输入金额")
            return
        }
        PlayBillStore.add(MonthBillBean.DailyBill.BillDetail().apply {
            // Rounds to two places: 12.345 becomes 12.35 and 5 becomes 5.00, matching the
            // two-place sums in PlayBillStore.
            billAmount = amount.setScale(2, RoundingMode.HALF_UP).toPlainString()
            // New entries are dated today, so they fall in the month that initData shows.
            billDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            // Only rb_income marks income; any other choice stores EXPENSE.
            billType = if (rb_income.isChecked) PlayBillStore.INCOME else PlayBillStore.EXPENSE
            billTypeName = rg_bill_type.findViewById<RadioButton>(rg_bill_type.mCheckedId).text.toString()
            billName = et_bill_name.text.toString()
            remarks = et_bill_remark.text.toString()
        })
        // Clears and hides the form before reloading, so the next entry starts empty.
        et_bill_amount.setText("")
        et_bill_name.setText("")
        et_bill_remark.setText("")
        ll_add_bill.visibility = View.GONE
        initData()
    }
}
