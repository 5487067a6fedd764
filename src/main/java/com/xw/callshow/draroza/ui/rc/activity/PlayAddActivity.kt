/*
 * Hosts a three-tab editor for a commemoration day, a birthday or a schedule, with one fragment
 * per tab swapped into fl_body. Callers put typeString and one record into the companion fields
 * and then start the activity. initView rebuilds the fragments, wires the radio group and picks
 * the opening tab from whichever record has a non-zero id. Picking a tab restyles the three
 * buttons, switches the fragment and hands it its record, which Config creates when none was
 * given. Saving first asks for storage permissions and then calls the add method of the current
 * tab's fragment; onDestroy resets the companion fields.
 */
package com.xw.callshow.draroza.ui.rc.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.annotation.IntRange
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.ui.rc.Birthday
import com.xw.callshow.draroza.ui.rc.CommemorationDay
import com.xw.callshow.draroza.ui.rc.Config
import com.xw.callshow.draroza.ui.rc.FragmentUtils
import com.xw.callshow.draroza.ui.rc.MemorialFragment
import com.xw.callshow.draroza.ui.rc.Schedule
import com.xw.callshow.draroza.ui.rc.StyleUtils
import com.xw.callshow.draroza.ui.rc.dialog.AddExitDialog
import com.xw.callshow.draroza.ui.rc.dialog.CancelReminderDialog
import com.xw.callshow.draroza.ui.rc.fragment.PlayAddBirthdayFragment
import com.xw.callshow.draroza.ui.rc.fragment.PlayAddCommemorationDayFragment
import com.xw.callshow.draroza.ui.rc.fragment.PlayAddScheduleFragment
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import com.xw.callshow.draroza.util.PlayToastUtils

import app.draroza.feature.main.ads.loadAd
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.play_activity_add.*

class PlayAddActivity : BasePlayActivity() {

    // Assigned in initView, then passed to FragmentUtils.switchContent on every tab switch.
    private var mFragmentManager: FragmentManager? = null
    // Index into mFragments of the shown tab: 0 commemoration day, 1 birthday, 2 schedule.
    // saveCurrentTab treats any value other than 1 or 2 as commemoration day.
    private var mCurrentIndex = 0
    // Whatever switchContent last returned; the tab methods and saveCurrentTab cast it to the
    // fragment type that matches mCurrentIndex.
    private var mCurrentFragment: Fragment? = null

    //所有可选的fragment，长度跟tab数量对应
    private val mFragments = arrayOfNulls<Fragment>(3)
    // A new dialog is built on every cancel tap or back press.
    private var addExitDialog: AddExitDialog? = null

    // The indicator drawn under the selected tab; it only shows once initView gives it bounds.
    private var drawable: Drawable? = null

    // Static state shared between the launcher and the activity. It outlives any single instance
    // until onDestroy resets it.
    companion object {
        @JvmStatic
        var typeString:Int = 0

        @JvmStatic
        var schedule: Schedule? = null

        @JvmStatic
        var birthday: Birthday? = null

        @JvmStatic
        var commemorationDay: CommemorationDay? = null

        fun actionStartBirthday(fragment: MemorialFragment, int: Int, createNewBirthday : Birthday){
            typeString = int
            birthday = createNewBirthday
            // Started from the fragment, so the result for request code 888 comes back to that
            // MemorialFragment's onActivityResult.
            fragment.startActivityForResult(Intent(fragment.context, PlayAddActivity::class.java), 888)
        }
        /**
         * The parameter shadows the companion field, so the class-qualified name is needed to
         * assign the field.
         */
        fun actionStartCommemorationDay(fragment: MemorialFragment, int: Int, commemorationDay : CommemorationDay){
            typeString = int
            PlayAddActivity.commemorationDay = commemorationDay
            fragment.startActivityForResult(Intent(fragment.context, PlayAddActivity::class.java), 888)
        }
        fun actionStartSchedule(fragment: MemorialFragment, int: Int, createNewSchedule : Schedule){
            typeString = int
            schedule = createNewSchedule
            fragment.startActivityForResult(Intent(fragment.context, PlayAddActivity::class.java), 888)
        }

        /**
         * These Activity overloads use plain startActivity, so unlike the fragment overloads with
         * request code 888, no result is delivered back.
         */
        fun actionStartBirthday(activity: Activity, int: Int, birthday : Birthday){
            typeString = int
            PlayAddActivity.birthday = birthday
            activity.startActivity(Intent(activity, PlayAddActivity::class.java))
        }
        fun actionStartCommemorationDay(activity: Activity, int: Int, commemorationDay : CommemorationDay){
            typeString = int
            PlayAddActivity.commemorationDay = commemorationDay
            activity.startActivity(Intent(activity, PlayAddActivity::class.java))
        }
        fun actionStartSchedule(activity: Activity, int: Int, schedule : Schedule){
            typeString = int
            PlayAddActivity.schedule = schedule
            activity.startActivity(Intent(activity, PlayAddActivity::class.java))
        }
    }

    // Marks, bolds and underlines its own button, clears the other two, then switches to index 0.
    // The switch must come before the cast below, so that mCurrentFragment is the
    // commemoration-day fragment by then.
    private fun addCommemorationDay() {
        tv_title.text = "创建纪念日"

        add_commemoration_day.isSelected = true
        add_commemoration_day.isChecked = true
        add_schedule.setTypeface(null, Typeface.NORMAL)
        add_birthday.setTypeface(null, Typeface.NORMAL)
        add_commemoration_day.setTypeface(null, Typeface.BOLD)
        add_schedule.setCompoundDrawables(null, null, null, null)
        add_birthday.setCompoundDrawables(null, null, null, null)
        add_commemoration_day.setCompoundDrawables(null, null, null, drawable)
        doOnTabSelected(0)

        // A fresh record is stored back in the companion field, so leaving this tab and returning
        // hands the fragment the same object rather than a new one.
        if( commemorationDay == null){
            commemorationDay = Config.createNewCommemorationDay()
        }
        (mCurrentFragment as PlayAddCommemorationDayFragment).initCommemorationDayData(commemorationDay!!)
    }

    // Same pattern as addCommemorationDay for index 1; the cast relies on doOnTabSelected(1)
    // running first.
    private fun addBirthday() {

        tv_title.text = "创建生日"

        add_birthday.isSelected = true
        add_birthday.isChecked = true
        add_schedule.setTypeface(null, Typeface.NORMAL)
        add_birthday.setTypeface(null, Typeface.BOLD)
        add_commemoration_day.setTypeface(null, Typeface.NORMAL)
        add_schedule.setCompoundDrawables(null, null, null, null)
        add_birthday.setCompoundDrawables(null, null, null, drawable)
        add_commemoration_day.setCompoundDrawables(null, null, null, null)
        doOnTabSelected(1)

        // With no birthday passed in, Config supplies one, which then stays in the companion field
        // until onDestroy.
        if( birthday == null){
            birthday = Config.createNewBirthday()
        }
        (mCurrentFragment as PlayAddBirthdayFragment).initBirthdayData(birthday!!)
    }

    // Same pattern for index 2; a schedule with a non-zero id reaches here from initView through
    // the radio listener.
    private fun addSchedule() {

        tv_title.text = "添加日程"

        add_schedule.isSelected = true
        add_schedule.isChecked = true
        add_schedule.setTypeface(null, Typeface.BOLD)
        add_birthday.setTypeface(null, Typeface.NORMAL)
        add_commemoration_day.setTypeface(null, Typeface.NORMAL)
        add_schedule.setCompoundDrawables(null, null, null, drawable)
        add_birthday.setCompoundDrawables(null, null, null, null)
        add_commemoration_day.setCompoundDrawables(null, null, null, null)
        doOnTabSelected(2)

        if( schedule == null){
            schedule = Config.createNewSchedule()
        }
        (mCurrentFragment as PlayAddScheduleFragment).initScheduleData(schedule!!)
    }

    //添加fragment
    private fun addFragment() {
        // These positions fix what each index means. The numbers passed to doOnTabSelected and the
        // branches of saveCurrentTab depend on this order.
        mFragments[0] = PlayAddCommemorationDayFragment()
        mFragments[1] = PlayAddBirthdayFragment()
        mFragments[2] = PlayAddScheduleFragment()
    }


    override fun setLayoutId() = R.layout.play_activity_add

    override fun initData() {

    }


    // The steps must run in this order: fragments left over from a recreated activity are removed
    // before new instances are made, and the radio listener is registered before the opening tab
    // is checked.
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) {

        //获取fragment 管理器
        mFragmentManager = supportFragmentManager
        //释放所有fragment销毁后重新加载出现重叠的问题
        releaseFragment()
        //添加fragment进行管理
        addFragment()

        PlayStatusBarUtil.setPaddingSmart(this, rl_add_top)//沉浸式状态栏，给头部设置足够的距离，防止遮挡
        PlayStatusBarUtil.darkMode(this, true)//黑色状态栏


        // getRBIcon returns a resource id, which is resolved against the current theme-free
        // resources.
        val drawableId = StyleUtils.getRBIcon(this)
        drawable = resources.getDrawable(drawableId, null)
        // setCompoundDrawables draws with the drawable's own bounds and does not compute them, so
        // without this the tab indicator would have no size. The minimum size is used here.
        drawable?.setBounds(0, 0, drawable?.minimumWidth!!, drawable?.minimumHeight!!)


        //创建的是否取消
        tv_cancel.setOnClickListener {
            // Cancel does not finish at once; only the dialog's confirm button does.
            initExitDialog()
        }


        //创建的保存，先申请储存权限
        PlayRxUtils.doubleClick(tv_right_title, object : PlayRxUtils.OnEvent {
            // Saving only happens on the granted branch. Any denial leads to the explanation
            // dialog, and nothing is saved.
            override fun onEventClick() {
                // One combined Permission for both, so saveCurrentTab runs once.
                RxPermissions(this@PlayAddActivity).requestEachCombined(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                    .subscribe(
                        Consumer { permission: Permission ->
                            if (permission.granted) {
                                saveCurrentTab()
                            }else {
                                // The dialog's open button goes to system settings. Its cancel
                                // button only repeats the message as a toast.
                                val permissionDialog = CancelReminderDialog(this@PlayAddActivity, "为确保日程正常提醒，需要您授权相应的储存权限！")
                                permissionDialog.setOpenListen(object : CancelReminderDialog.Linsten {
                                    override fun cancel() {
                                        PlayToastUtils.showShort("为确保日程正常提醒，需要您授权相应的储存权限！")
                                    }

                                    override fun open() {
                                        // A package URI built from this app's own package name
                                        // opens the details page for this app.
                                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        val uri = Uri.fromParts("package", packageName, null)
                                        intent.data = uri
                                        startActivity(intent)
                                    }
                                })
                                permissionDialog.show()
                            }
                        }
                    )

            }
        })

        //RadioGroup 的选中切换事件
        add_radio_group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Each radio id maps to its tab method; any other id is ignored.
                R.id.add_schedule -> addSchedule()
                R.id.add_birthday -> addBirthday()
                R.id.add_commemoration_day -> addCommemorationDay()
                else -> {
                }
            }
        }
        // An existing schedule or birthday handed in opens on its own tab, through the radio
        // listener above; otherwise the commemoration-day tab is selected first. The listener is
        // already registered, so later tab changes go through it.
        when {
            (schedule?.id ?: 0) != 0 -> add_schedule.isChecked = true
            (birthday?.id ?: 0) != 0 -> add_birthday.isChecked = true
            else -> addCommemorationDay()
        }

        // Loads an ad into the fl_bill container; the completion callback does nothing.
        loadAd(this, fl_bill) {

        }
    }

    //显示添加界面,mCurrentIndex tab对应的Fragment 下标
    private fun doOnTabSelected(@IntRange(from = 0, to = 2) mCurrentIndex: Int) {

        // Gets the old fragment, the target fragment, the container and the index; the returned
        // fragment becomes the one that later casts rely on.
        mCurrentFragment = FragmentUtils.switchContent(mFragmentManager, mCurrentFragment, mFragments[mCurrentIndex],
            R.id.fl_body, mCurrentIndex, false)

        // The parameter shadows the field, so this assignment is what records the new tab for
        // saveCurrentTab.
        this.mCurrentIndex = mCurrentIndex
    }

    //退出创建的确认弹框
    private fun initExitDialog() {
        addExitDialog = AddExitDialog(this)
        if (addExitDialog != null) {

            addExitDialog!!.setOnSelectButtonListener(object : AddExitDialog.OnSelectButtonListener {
                override fun sure() {
                    // Only confirming ends the screen.
                    finish()
                }
            })
        }

        addExitDialog?.show()
    }

    // super is not called, so back never closes the activity directly; it goes through the exit
    // dialog.
    override fun onBackPressed() {
        initExitDialog()
    }

    // Dispatches on mCurrentIndex, which is set in the same call that sets mCurrentFragment, so
    // index and fragment type stay paired.
    internal fun saveCurrentTab(){
        when (mCurrentIndex) {
            1 -> (mCurrentFragment as PlayAddBirthdayFragment).addBirthday()
            2 -> (mCurrentFragment as PlayAddScheduleFragment).addSchedule()
            else -> (mCurrentFragment as PlayAddCommemorationDayFragment).addCommemorationDay()
        }
    }

    /**
     * 释放所有fragment销毁后重新加载出现重叠的问题
     */
    private fun releaseFragment() {
        // Every fragment the manager holds, including any restored after recreation, is detached
        // and removed. The commit runs immediately, so the fresh fragments from addFragment do not
        // overlap the old ones. The state-loss variant lets it commit even after state has been
        // saved.
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null) {
                transaction.detach(fragment)//移除页面
                transaction.remove(fragment)//删除fragment
            }
        }
        transaction.commitNowAllowingStateLoss()
    }


    // Forwards every result to each fragment in the manager, so whichever tab fragment started a
    // request can handle its result.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (supportFragmentManager.fragments.size > 0) {
            for (fragment in supportFragmentManager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    // Clears the shared fields so the next launch starts with typeString 0 and no records, unless
    // a launcher sets them again.
    override fun onDestroy() {
        super.onDestroy()
        typeString = 0
        schedule = null
        birthday = null
        commemorationDay = null
    }

}
