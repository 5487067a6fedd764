/*
 * Shows a confirm-delete dialog built from the dialog_delete layout. The cancel text only closes
 * it, while the delete text first calls the registered OnDeleteClickListener and then closes it.
 * If no listener has been set, tapping delete just closes the dialog.
 */
package app.callshow.module.common.ui

import android.app.Activity
import android.widget.TextView

import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.dialog.PlayBaseDialog

class DeleteDialog(activity: Activity) : PlayBaseDialog(activity) {
    override fun getContentViewId(): Int {
        return R.layout.dialog_delete
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            onDeleteClickListener?.delete()
            dismiss()
        }
    }

    private var onDeleteClickListener: OnDeleteClickListener? = null

    fun getOnDeleteClickListener(): OnDeleteClickListener? {
        return onDeleteClickListener
    }

    /**
     * Replaces any earlier listener, because the dialog holds only one at a time, and it should be
     * set before the user can tap delete.
     */
    fun setOnDeleteClickListener(onDeleteClickListence: OnDeleteClickListener) {
        onDeleteClickListener = onDeleteClickListence
    }


    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }


    interface OnDeleteClickListener {
        fun delete()
    }
}
