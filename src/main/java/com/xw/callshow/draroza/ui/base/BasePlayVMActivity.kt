/*
 * initActivity runs initVM, then startObserve, then the base setup, so observers are in place
 * before any view code can drive the model.
 */
package com.xw.callshow.draroza.ui.base

import android.os.Bundle
import com.xw.callshow.draroza.vm.PlayBaseViewModel

/** An activity with a view model, made and observed before initView runs. */
abstract class BasePlayVMActivity<VM : PlayBaseViewModel> : BasePlayActivity() {
    /**
     * Assigned in initActivity; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        super.initActivity(savedInstanceState)
    }
}
