/*
 * Keeps all account-book entries as one JSON list under bill_list and rebuilds a month view from
 * it on demand. Every add or delete reads the whole list, changes it and writes it back, so
 * nothing is cached between calls. getMonth keeps entries whose billDate starts with the yyyy-MM
 * prefix and groups them by day. It then computes day and month totals with two-place BigDecimal
 * arithmetic.
 */
package com.xw.callshow.draroza.account

import app.callshow.module.common.ui.bean.MonthBillBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xw.callshow.draroza.util.PlayDateUtils
import com.xw.callshow.draroza.util.PlayMmkvUtil
import java.math.BigDecimal

/** The account book's entries, kept as a JSON list in PlayMmkvUtil; billDate is yyyy-MM-dd. */
object PlayBillStore {
    /**
     * Values stored in billType; PlayAccountFragment and PlayBillAdapter compare against these.
     */
    const val EXPENSE = 0
    const val INCOME = 1
    private const val KEY = "bill_list"

    /**
     * A stored value that Gson parses to null yields a new empty list.
     */
    fun getList(): MutableList<MonthBillBean.DailyBill.BillDetail> =
        Gson().fromJson(PlayMmkvUtil.getString(KEY), object : TypeToken<MutableList<MonthBillBean.DailyBill.BillDetail>>() {}.type)
            ?: mutableListOf()

    fun add(bill: MonthBillBean.DailyBill.BillDetail) {
        val list = getList()
        // The next id is one above the largest stored id: ids 1, 2 and 5 give 6, and an empty list
        // gives 1. Deleting the highest id lets the next add reuse it.
        bill.id = (list.maxOfOrNull { it.id } ?: 0) + 1
        list.add(bill)
        PlayMmkvUtil.set(KEY, Gson().toJson(list))
    }

    fun delete(id: Long) {
        // Rewrites the list without that id; an unknown id leaves it unchanged.
        PlayMmkvUtil.set(KEY, Gson().toJson(getList().filter { it.id != id }))
    }

    /** The month (yyyy-MM) with its totals and its days, latest day first. */
    fun getMonth(month: String): MonthBillBean {
        val bean = MonthBillBean()
        var expenditure = BigDecimal.ZERO.setScale(2)
        var income = BigDecimal.ZERO.setScale(2)
        // The reverse sorted map puts day keys newest first, and plain string order works because
        // yyyy-MM-dd is zero-padded. Month totals are added up inside this map, so they are final
        // only once it returns, before the lines below read them.
        bean.dailyBillDetailList = getList().filter { it.billDate.startsWith(month) }.groupBy { it.billDate }
            .toSortedMap(reverseOrder()).map { (date, bills) ->
                val dayExpenditure = sum(bills, EXPENSE)
                val dayIncome = sum(bills, INCOME)
                expenditure += dayExpenditure
                income += dayIncome
                // billDate must be yyyy-MM-dd with numeric parts here, or the destructuring or
                // toInt fails.
                val (y, m, d) = date.split("-").map { it.toInt() }
                MonthBillBean.DailyBill().apply {
                    billDate = date
                    weekFlag = PlayDateUtils.getWeek(y, m, d)
                    expenditureAmount = dayExpenditure.toPlainString()
                    incomeAmount = dayIncome.toPlainString()
                    userAccountBooks = bills.toMutableList()
                }
            }.toMutableList()
        bean.totalExpenditureAmount = expenditure.toPlainString()
        bean.totalIncomeAmount = income.toPlainString()
        return bean
    }

    /**
     * Starts from 0.00 so a day with no entries of this type still prints 0.00. BigDecimal
     * addition keeps the larger scale: 0.00 + 3.5 gives 3.50.
     */
    private fun sum(bills: List<MonthBillBean.DailyBill.BillDetail>, type: Int): BigDecimal =
        bills.filter { it.billType == type }.fold(BigDecimal.ZERO.setScale(2)) { s, b -> s + BigDecimal(b.billAmount) }
}
