/*
 * Base fragment that inflates the layout from setLayoutResId but waits to run initView and
 * initData until the first onResume in which it is not hidden. isLoaded is cleared when the view
 * is destroyed, so a rebuilt view runs setup again. The progress dialog uses the same lazy,
 * single-instance pattern through the host activity's fragment manager.
 */
package com.xw.callshow.draroza.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.xw.callshow.draroza.ui.ProgressDialogFragment

abstract class BasePlayFragment : Fragment() {


    /**
     * fragment是否已经对用户加载
     */
    var isLoaded: Boolean = false

    private var progressDialogFragment: ProgressDialogFragment? = null


    abstract fun setLayoutResId(): Int
    /**
     * 初始化view
     */
    abstract fun initView()

    /**
     * 初始化data
     */
    abstract fun initData()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }


    override fun onResume() {
        super.onResume()
        // A hidden fragment skips setup here. Setting the flag afterwards means setup runs once
        // per view.
        if (!isLoaded && !isHidden) {
            onFragmentFirstVisible()
            isLoaded = true
        }
    }

    open fun onFragmentFirstVisible() {
        initView()
        initData()
    }




    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flag makes the next view creation run onFragmentFirstVisible again.
        isLoaded = false
    }

    fun showProgressDialog(@StringRes messageId: Int) {
        if (null == progressDialogFragment) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment?.apply {
            if (!isAdded) {
                // With no host activity, the dialog is not shown.
                this@BasePlayFragment.activity?.supportFragmentManager?.let{
                    show(it, messageId, false)
                }

            }
        }
    }


    fun dismissProgressDialog() {
        progressDialogFragment?.let {
            if (it.isVisible) {
                it.dismissAllowingStateLoss()
            }
        }
    }



}
