/*
 * Base activity for screens. onCreate applies the app theme, inflates the layout from setLayoutId,
 * locks portrait, registers the activity with ActivityUtil, styles the status bar, then runs
 * initView followed by initData. onDestroy asks ActivityUtil to finish this activity. One progress
 * dialog fragment is created lazily and reused for every show and dismiss.
 */
package com.xw.callshow.draroza.ui.base

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.ProgressDialogFragment
import com.xw.callshow.draroza.util.ActivityUtil
import com.gyf.immersionbar.ImmersionBar

abstract class BasePlayActivity : AppCompatActivity(){


    private var progressDialogFragment: ProgressDialogFragment? = null


     /**
      * Reuses the same dialog instance and shows it only when it is not already added, so repeated
      * calls do not add it twice.
      */
     fun showProgressDialog(@StringRes messageId: Int) {
        if (null == progressDialogFragment) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment?.apply {
            if (!isAdded) {
                show(supportFragmentManager, messageId, false)
            }
        }
    }


    /**
     * 隐藏加载中状态浮层
     */
    fun dismissProgressDialog() {
        progressDialogFragment?.let {
            // Dismisses only a visible dialog, and allows state loss so a call after state is
            // saved does not throw.
            if (it.isVisible) {
                 it.dismissAllowingStateLoss()
            }
        }
    }

    abstract fun setLayoutId(): Int

    /**
     * 初始化view
     */
    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 初始化data
     */
    abstract fun initData()



    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies before the window and views are
        // built.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        // Any exception from the orientation request is ignored so onCreate still finishes.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        ActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        // Runs after setContentView, so initView can look up views from the layout.
        initActivity(savedInstanceState)
    }

    open fun initImmersionBar(){
        // status bar: dark font, main background colour
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true)
        bar.statusBarColor(R.color.main_bg)
        bar.init()
    }

    /**
     * Subclasses can override this to change or extend the init order.
     */
    open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
    }

}
