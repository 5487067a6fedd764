/*
 * A DialogFragment that inflates a spinner layout and shows one string resource as its message.
 * Callers create it with newInstance and use the three-argument show, which stores the message id
 * and cancel flag before the standard show, so onCreateView can read them.
 */
package com.xw.callshow.draroza.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.xw.callshow.draroza.R

/** The loading overlay: a spinner and a message. */
class ProgressDialogFragment : DialogFragment() {
    /**
     * Stays R.string.loading when the dialog is shown through DialogFragment's own show overloads.
     */
    @StringRes
    private var messageId = R.string.loading

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_progress, container, false).apply {
            findViewById<TextView>(R.id.tv_message).setText(messageId)
        }

    fun show(fm: FragmentManager, @StringRes messageId: Int, cancelable: Boolean) {
        this.messageId = messageId
        isCancelable = cancelable
        // The fixed tag lets the FragmentManager find this dialog again with findFragmentByTag.
        show(fm, "progress_dialog")
    }

    companion object {
        fun newInstance() = ProgressDialogFragment()
    }
}
