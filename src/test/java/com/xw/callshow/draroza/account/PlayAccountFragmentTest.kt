/*
 * Robolectric tests that drive the bill-keeping fragment and read back what it renders. Entries
 * reach PlayBillStore in two ways: directly through storeSalary, or through the add-bill form via
 * addExpense. The tests then check the RecyclerView rows and the total labels. Each call to open
 * hosts a new fragment, so a second open shows only what the store kept. The rows helper has to
 * lay out the list before any view holder exists to read.
 */
package com.xw.callshow.draroza.account

import com.xw.callshow.draroza.hostFragment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callshow.module.common.ui.bean.MonthBillBean
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.account.view.MultiLineRadioGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PlayAccountFragmentTest {
    private val cal = Calendar.getInstance()
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * today is formatted before the initializer of other runs; that initializer moves cal itself
     * through apply. On day 1, other is day 2; on any other day, other is the day before. Both
     * days therefore stay in today's month, which the month totals rely on.
     */
    private val today = format.format(cal.time)
    // another day of this month
    private val other = cal.apply { add(Calendar.DAY_OF_MONTH, if (get(Calendar.DAY_OF_MONTH) == 1) 1 else -1) }.let { format.format(it.time) }

    /**
     * A new PlayAccountFragment is built on every call, and the activity's content view is
     * returned as the root for lookups.
     */
    private fun open(): View {
        return hostFragment(PlayAccountFragment()).get().findViewById(android.R.id.content)
    }

    /**
     * Walks the tree depth first, in child order, and keeps only TextView leaves (EditTexts
     * included). A ViewGroup adds no text of its own, so the result is the row texts in screen
     * order.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * A RecyclerView creates view holders only after measure and layout. Without this exact
     * 1080x1920 pass, findViewHolderForAdapterPosition returns null and texts finds nothing.
     */
    private fun rows(root: View): RecyclerView = root.findViewById<RecyclerView>(R.id.rv_bill).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Writes an income entry dated other straight into the store, bypassing the form, so the test
     * has a second day to group.
     */
    private fun storeSalary() = PlayBillStore.add(MonthBillBean.DailyBill.BillDetail().apply {
        billDate = other; billAmount = "100.00"; billType = PlayBillStore.INCOME; billTypeName = "工资"; billName = "月薪"
    })

    /**
     * Every child of rg_bill_type is cast to RadioButton, so a child of any other kind makes this
     * throw.
     */
    private fun typeButtons(root: View) = root.findViewById<ViewGroup>(R.id.rg_bill_type).let { type -> (0 until type.childCount).map { type.getChildAt(it) as RadioButton } }

    /** Saves an expense of the picked type; with none picked, the preset one. */
    private fun addExpense(root: View, amount: String, pick: String? = "交通") {
        root.findViewById<View>(R.id.tv_add_bill).performClick()
        // When pick is null or matches no button text, nothing is clicked and the type checked at
        // that moment is kept. On a fresh fragment that is the preset one.
        typeButtons(root).firstOrNull { it.text == pick }?.performClick()
        root.findViewById<TextView>(R.id.et_bill_amount).text = amount
        root.findViewById<TextView>(R.id.et_bill_remark).text = "地铁"
        root.findViewById<View>(R.id.tv_save_bill).performClick()
        // Runs the main-thread work posted by the save, so the list and totals are refreshed
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun entriesOfTwoDaysAreGroupedUnderDayHeadersWithMonthTotals() {
        storeSalary()
        // The expense is added on a first fragment; the assertions below run on a second one.
        addExpense(open(), "12.5")
        val root = open() // a restart reads the stored entries
        // Cuts the yyyy-MM-dd string into year (0..4), month (5..7) and day (8..end) for getWeek.
        val week = { d: String -> com.xw.callshow.draroza.util.PlayDateUtils.getWeek(d.substring(0, 4).toInt(), d.substring(5, 7).toInt(), d.substring(8).toInt()) }
        // Each day group renders as: header (date and weekday), that day's expense and income
        // sums, then per entry its type name, remark and signed amount. The 12.5 that was typed
        // shows as 12.50.
        val todayRows = listOf("$today ${week(today)}", "支出 12.50  收入 0.00", "交通", "地铁", "-12.50")
        val otherRows = listOf("$other ${week(other)}", "支出 0.00  收入 100.00", "工资", "月薪", "+100.00")
        // Days are listed newest first. Because yyyy-MM-dd strings sort as dates, comparing them
        // as strings picks the order.
        assertEquals(if (today > other) todayRows + otherRows else otherRows + todayRows, texts(rows(root)))
        assertEquals("支出 12.50", text(root, R.id.tv_expenditure))
        assertEquals("收入 100.00", text(root, R.id.tv_income))
        // The month label is the yyyy-MM prefix of today.
        assertEquals(today.substring(0, 7), text(root, R.id.tv_bill_month))
    }

    @Test
    fun deletingAnEntryThroughTheDialogUpdatesListAndTotals() {
        storeSalary()
        val root = open()
        addExpense(root, "20")
        val rv = rows(root)
        // The expense row is found by its "-20.00" text rather than by a fixed position, because
        // its place depends on whether other falls before or after today.
        val expenseRow = (0 until rv.adapter!!.itemCount).first { texts(rv.findViewHolderForAdapterPosition(it)!!.itemView).contains("-20.00") }
        rv.findViewHolderForAdapterPosition(expenseRow)!!.itemView.performClick()
        // Cancelling the dialog must leave the expense and its total untouched.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals("支出 20.00", text(root, R.id.tv_expenditure))
        rv.findViewHolderForAdapterPosition(expenseRow)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        assertEquals("支出 0.00", text(root, R.id.tv_expenditure))
        assertEquals("收入 100.00", text(root, R.id.tv_income))
        // The "100.00" salary row does not contain "20.00", so this checks only that the deleted
        // expense is gone.
        assertTrue(texts(rows(root)).none { it.contains("20.00") })
        // The store, not just the screen, is left with only the salary.
        assertEquals(listOf("月薪"), PlayBillStore.getList().map { it.billName })
    }

    @Test
    fun anEntryTakesThePresetTypeOrThePickedOneWithOneButtonChecked() {
        val root = open()
        addExpense(root, "25.5", pick = null)
        addExpense(root, "3")
        // After clicking 交通, exactly one button across the group's lines is checked.
        assertEquals(listOf("交通"), typeButtons(root).filter { it.isChecked }.map { it.text.toString() })
        addExpense(root, "8", "餐饮")
        // The store keeps entries in the order they were saved.
        assertEquals(listOf("餐饮", "交通", "餐饮"), PlayBillStore.getList().map { it.billTypeName })
    }

    @Test
    fun uncheckingTheCheckedTypeLeavesNoneSelected() {
        val group = open().findViewById<MultiLineRadioGroup>(R.id.rg_bill_type)
        val told = mutableListOf<Int>()
        group.setOnCheckedChangeListener(object : MultiLineRadioGroup.OnCheckedIdChangedListener {
            override fun onCheckedIdChanged(group: MultiLineRadioGroup, id: Int) { told.add(id) }
        })
        // rb_type_food is the button checked when the fragment opens; unchecking it is expected to
        // clear the selection.
        group.setButtonChecked(R.id.rb_type_food, false)
        // The group's mCheckedId comes first, then every listener call. The expected list means
        // the id is -1 and the listener fired exactly once, with -1.
        assertEquals(listOf(-1, -1), listOf(group.mCheckedId) + told)
    }

    @Test
    fun anEmptyAmountIsRefused() {
        val root = open()
        addExpense(root, "")
        // The save is refused with this toast, nothing is stored, and the add form stays visible.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast())
        assertTrue(PlayBillStore.getList().isEmpty())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ll_add_bill).visibility)
    }
}
