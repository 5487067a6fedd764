/*
 * Dialogs that collect typed or picked input. RcCategoryDialog asks for a category name and passes
 * it to onName. CustomCategoryDialog sends that name on as a new category, and
 * UpdateCategoryDialog writes it into an existing bean. CustomDateDialog picks an amount and a
 * unit for a custom reminder. Each reports through a listener read at click time; with none set,
 * confirm still closes the dialog.
 */
package com.xw.callshow.draroza.ui.rc.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.rc.CategorySettingBean

/** Asks for a category name; confirm hands over the trimmed name, if not blank. */
open class RcCategoryDialog(activity: Activity, private val title: String, private val name: String) :
    Dialog(activity, R.style.NiceDialog) {
    /**
     * Called only with non-blank, trimmed text, right before dismiss. The default does nothing.
     */
    open fun onName(name: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rc_category)
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tv_title).text = title
        val input = findViewById<EditText>(R.id.et_category)
        input.setText(name)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val text = input.text.toString().trim()
            // Whitespace-only input such as "  " trims to "", so confirm does nothing and shows no
            // message.
            if (text.isNotEmpty()) {
                onName(text)
                dismiss()
            }
        }
    }
}

/**
 * Opens with an empty field and passes the name to sure().
 */
class CustomCategoryDialog(activity: Activity) : RcCategoryDialog(activity, "自定义分类", "") {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure(category: String)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    override fun onName(name: String) { listener?.sure(name) }
}

/** Renames a custom category; sure() gets the same bean with the new name. */
class UpdateCategoryDialog(activity: Activity, private val bean: CategorySettingBean) :
    RcCategoryDialog(activity, "修改分类", bean.data) {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun sure(category: CategorySettingBean)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    override fun onName(name: String) {
        // The bean is changed in place before sure(), so the caller's object carries the new name
        // whether or not it gets saved. Nothing is stored here.
        bean.data = name
        listener?.sure(bean)
    }
}

/** A custom reminder: an amount and a unit (1 minutes, 2 hours, 3 days) before the start. */
class CustomDateDialog(activity: Activity, private val customType: Int, private val customTime: Int) :
    Dialog(activity, R.style.NiceDialog) {
    private var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        fun cancel()
        fun sure(type: Int, time: Int)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rc_custom_date)
        // Back cannot close it, so every exit goes through cancel() or sure().
        setCancelable(false)
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        val amount = findViewById<NumberPicker>(R.id.np_amount)
        amount.minValue = 1
        amount.maxValue = 99
        // customTime is expected to fall within 1-99, and customType below within 1-3.
        amount.value = customTime
        val unit = findViewById<NumberPicker>(R.id.np_unit)
        unit.minValue = 1
        unit.maxValue = 3
        // One label for each value 1, 2, 3, in order, set after the range so the array length
        // matches it.
        unit.displayedValues = arrayOf("分钟前", "小时前", "天前")
        unit.value = customType
        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            listener?.cancel()
            dismiss()
        }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // The unit comes first, then the amount. Unit 2 with amount 3 means 3 hours before.
            listener?.sure(unit.value, amount.value)
            dismiss()
        }
    }
}
