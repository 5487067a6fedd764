/*
 * Lays out radio buttons in a GridLayout, so they can span several rows and columns, while keeping
 * at most one checked. A hierarchy listener gives each directly added RadioButton an id and a
 * shared checked-change listener. That listener, and addView for a button added already checked,
 * uncheck the previous button and record the new id in mCheckedId. suppressCallbacks is raised
 * around each programmatic uncheck so its callback is ignored, and each recorded change goes to
 * the registered OnCheckedIdChangedListener.
 */
package com.xw.callshow.draroza.account.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.RadioButton
import androidx.annotation.IdRes
import androidx.annotation.RequiresApi

/**
 * Description : 多行排列的单选框 <br/>
 */
class MultiLineRadioGroup : GridLayout {

    /**
     * Id of the checked button, or -1 when none is checked.
     */
    var mCheckedId: Int = -1
    private var onCheckedIdChangedListener: OnCheckedIdChangedListener? = null
    /**
     * True only while the group itself unchecks the previous button, so that button's callback
     * does not reset mCheckedId to -1 and notify with it.
     */
    private var suppressCallbacks: Boolean = false
    /**
     * One instance is shared by every child RadioButton.
     */
    private val checkedChangeListener = CheckedChangeListener()
    private val hierarchyListener = HierarchyChangeListener()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Registered on super so the group sees each child being added or removed.
        super.setOnHierarchyChangeListener(hierarchyListener)
    }

    /**
     * Stores the id of the newly checked radio button and notifies the listener.
     *
     * @param id the id of the checked radio button
     */
    private fun setCheckedId(@IdRes id: Int) {
        val tId: Int = mCheckedId
        mCheckedId = id
        // Called on every change, including -1 when the selection is cleared.
        onCheckedIdChangedListener?.onCheckedIdChanged(this, id)
    }

    fun setButtonChecked(id: Int, isChecked: Boolean) {
        // Searches all descendants; an absent view or one that is not a RadioButton is ignored.
        val btn = findViewById<View?>(id)
        if (btn is RadioButton) {
            btn.isChecked = isChecked
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is RadioButton) {
            if (child.isChecked) {
                // The hierarchy listener gives a button its id only after this, so one is given here.
                if (child.id == View.NO_ID) child.id = View.generateViewId()
                // Example: button 5 is checked and button 7 is added checked. Button 5 is
                // unchecked silently, then mCheckedId becomes 7 before button 7 is attached.
                suppressCallbacks = true
                if (mCheckedId != -1) {
                    setButtonChecked(mCheckedId, false)
                }
                suppressCallbacks = false
                setCheckedId(child.id)
            }
        }

        super.addView(child, index, params)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedIdChangedListener) {
        onCheckedIdChangedListener = listener
    }

    inner class CheckedChangeListener : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (suppressCallbacks) {
                return
            }
            // An unchecked button only clears the selection, and only when it was the checked one.
            if (!isChecked) {
                if (buttonView.id == mCheckedId) setCheckedId(-1)
                return
            }

            // Raised so unchecking the old button does not run the unchecked branch above and
            // clear the new selection.
            suppressCallbacks = true
            if (mCheckedId != -1) {
                setButtonChecked(mCheckedId, false)
            }
            suppressCallbacks = false
            setCheckedId(buttonView.id)
        }
    }

    interface OnCheckedIdChangedListener {
        fun onCheckedIdChanged(group: MultiLineRadioGroup, @IdRes id: Int)
    }

    inner class HierarchyChangeListener : OnHierarchyChangeListener {

        private var delegate: OnHierarchyChangeListener? = null

        /**
         * View.generateViewId needs API 17.
         */
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        override fun onChildViewAdded(parent: View?, child: View?) {
            // Only direct RadioButton children are wired, so buttons nested in other containers
            // get no listener.
            if (parent === this@MultiLineRadioGroup && child is RadioButton) {
                if (child.id == View.NO_ID) {
                    child.id = View.generateViewId()
                }

                // Sets a listener for the specified event.
                child.setOnCheckedChangeListener(checkedChangeListener)
            }

            delegate?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View?, child: View?) {
            if (parent === this@MultiLineRadioGroup && child is RadioButton) {
                // Detached so a removed button no longer changes this group's selection.
                child.setOnCheckedChangeListener(null)
            }

            delegate?.onChildViewRemoved(parent, child)
        }
    }
}
