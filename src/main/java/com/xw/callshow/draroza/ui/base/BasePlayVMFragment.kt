/*
 * Extends the first-visible hook so that initVM creates the view model and startObserve registers
 * observers before initView and initData run.
 */
package com.xw.callshow.draroza.ui.base

import com.xw.callshow.draroza.vm.PlayBaseViewModel

/**
 * fragment基类
 */
abstract class BasePlayVMFragment<VM : PlayBaseViewModel> : BasePlayFragment() {

    lateinit var mViewModel: VM


    abstract fun initVM(): VM


    abstract fun startObserve()


    override fun onFragmentFirstVisible() {
        mViewModel = initVM()
        startObserve()
        super.onFragmentFirstVisible()
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
