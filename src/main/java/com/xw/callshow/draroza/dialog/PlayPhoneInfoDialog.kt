/*
 * Asks for one line of text, either a caller name (type 0) or a caller number (type 1), and hands
 * it to the listener when confirm is pressed. init sets the label, hint, length cap and keyboard
 * class by type. It then attaches a watcher that strips spaces and wires the confirm and cancel
 * buttons. The listener lives in mLinstener and is read only inside the confirm click, so
 * setSureListener must run before the user confirms. The value passed on is read from et_name at
 * click time, never cached.
 */
package com.xw.callshow.draroza.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.util.PlayObjectUtils
import com.xw.callshow.draroza.util.PlayToastUtils
import app.draroza.feature.main.ads.click

/**
 *    desc: 来电界面的来电人和来电号码
 */
class PlayPhoneInfoDialog(val activity: Activity,val type:Int = 0) : PlayBaseDialog(activity) {

    /**
     * Holds the single receiver of the confirmed text; a second setSureListener call replaces the
     * first.
     */
    private var mLinstener: Linstener? = null

    // layout resource id
    override fun getContentViewId() = 2131492952

    override fun init() {

        // Type 0 takes a name of up to 8 chars with inputType 1, the text class. Type 1 takes a
        // number of up to 11 chars with inputType 2, the number class. Any other type keeps the
        // layout's defaults.
        when (type) {
            0 -> {
                val tvInput = findViewById<TextView>(R.id.tv_input)
                tvInput.setText("来电人")

                val editText = findViewById<EditText>(R.id.et_name)
                editText.hint = "请输入来电人"
                // Assigning a new array replaces any filters the layout declared, so this length
                // cap becomes the field's only filter; the same holds for type 1.
                editText.filters = arrayOf(InputFilter.LengthFilter(8))
                editText.inputType = InputType.TYPE_CLASS_TEXT
            }

            1 -> {
                val tvInput = findViewById<TextView>(R.id.tv_input)
                tvInput.setText("来电号码")

                val editText = findViewById<EditText>(R.id.et_name)
                editText.hint = "请输入来电号码"
                editText.filters = arrayOf(InputFilter.LengthFilter(11))
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            }
        }

        // strip any spaces the user types or pastes
        findViewById<EditText>(R.id.et_name)?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null s turns into the text "null", which has no space, so nothing is changed.
                if (s.toString().contains(" ")) {
                    val strings = s?.toString()?.split(" ")
                    val buffer = StringBuffer()
                    // Joining the split pieces drops every space. For example, "a b  c" splits
                    // into a, b, "", c and becomes "abc".
                    for (i in 0 until strings?.size!!) {
                        buffer.append(strings?.get(i))
                    }
                    // setText calls onTextChanged again. That second pass finds no space, so the
                    // loop ends. The cursor goes back to where the edit began.
                    findViewById<EditText>(R.id.et_name)?.setText(buffer.toString())
                    findViewById<EditText>(R.id.et_name)?.setSelection(start)
                }
            }

        })
        findViewById<TextView>(R.id.tv_sure).click {

            // Only types 0 and 1 stop on empty input. For any other type an empty value is still
            // passed to onSure.
            if (PlayObjectUtils.isEmpty(findViewById<EditText>(R.id.et_name).text.toString())) {
                when(type){
                    0->{
                        PlayToastUtils.showShort("请输入来电人!")
                        return@click
                    }

                    1->{
                        PlayToastUtils.showShort("请输入来电号码!")
                        return@click
                    }
                }
            }
            // The text is read at click time, after spaces were stripped. With no listener set,
            // the dialog just closes.
            mLinstener?.onSure(findViewById<EditText>(R.id.et_name).text.toString())
            dismiss()
        }

        // Cancel closes the dialog without calling the listener, whatever the field holds.
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    /**
     * Takes effect for any later confirm press; passing null makes confirm only close the dialog.
     */
    fun setSureListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    interface Linstener {
        fun onSure(data: String)
    }

    class SpaceFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Returning null keeps the input as typed, and "" drops it. Only a source that is
            // exactly one space is dropped, so pasted text containing spaces passes unchanged.
            return if (source == " ") "" else null
        }
    }
}
