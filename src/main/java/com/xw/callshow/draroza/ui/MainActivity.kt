/*
 * Hosts a five-tab bottom navigation bar whose tabs swap fragments inside R.id.framelayout.
 * initView records a load time, clears fragments restored from saved state, creates and adds the
 * home fragment through setDefaultFragment, and then wires one click listener per tab. Each tab
 * switch runs inside a single FragmentTransaction: hideFragment hides every fragment created so
 * far, updateDefault resets all tab views to their unselected look, and the handler then adds its
 * fragment on the first visit or shows the kept instance, highlights its own tab and commits. The
 * selected state of the ll_* containers marks the active tab, and a back press exits only when
 * repeated within two seconds.
 */
package com.xw.callshow.draroza.ui

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.umeng.analytics.MobclickAgent
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.account.PlayAccountFragment
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.ui.home.PlayNewHomeFragment
import com.xw.callshow.draroza.ui.mine.PlayMineFragment
import com.xw.callshow.draroza.ui.phonecool.PlayPhoneCoolingFragment
import com.xw.callshow.draroza.ui.rc.MemorialFragment
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BasePlayActivity() {

    // Each field stays null until its tab is first opened, then keeps the same instance for the
    // life of the activity. Fragments are hidden and never removed here, so their views and state
    // survive tab switches.
    private var homeFragment: PlayNewHomeFragment? = null
    private var memorialFragment: MemorialFragment? = null
    private var phoneCoolingFragment: PlayPhoneCoolingFragment? = null
    private var accountFragment: PlayAccountFragment? = null
    private var mineFragment: PlayMineFragment? = null

    var isReload = false
    var isbz = false
    // Time of the last back press that showed the exit prompt, in milliseconds. It starts at 0, so
    // the first press falls outside the two-second window.
    private var firstTime: Long = 0
    // Created with no Looper argument, so it is bound to the looper of the thread that constructs
    // the activity, which is the main thread.
    val handler = Handler()
    var loadTime:Long = 0
    override fun setLayoutId() = R.layout.activity_main

    override fun initData() {}

    // Hides every tab fragment created so far, including the one about to be shown. Callers then
    // call show on their own fragment later in the same transaction, so only that one is visible
    // once the transaction runs. Null fields are skipped because a fragment that was never created
    // was never added.
    private fun hideFragment(transaction: FragmentTransaction){
        homeFragment?.let {
            transaction.hide(it)
        }
        memorialFragment?.let {
            transaction.hide(it)
        }
        phoneCoolingFragment?.let {
            transaction.hide(it)
        }
        accountFragment?.let {
            transaction.hide(it)
        }
        mineFragment?.let {
            transaction.hide(it)
        }

    }
    // homeFragment must already be non-null here, or the !! throws; initView creates it first.
    // The home tab is marked selected, so its click listener returns early until another tab has
    // been chosen.
    private fun setDefaultFragment() {
        // Dark status bar icons are set here and again in each tab handler, so the status bar
        // keeps the same look whichever tab is shown.
        val immersionBar: ImmersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.framelayout, homeFragment!!)
        transaction.commit()

        tv_one.setTextColor(resources.getColor(R.color.bottom_txt_selected))
        iv_one.setImageResource(R.mipmap.bottom_view_new_sel)
        ll_one.isSelected = true
    }
    // Puts all five tabs back to unselected: selection flag off, normal text colour and normal
    // icon. Each click handler runs this before highlighting its own tab, so exactly one tab is
    // marked selected afterwards.
    private fun updateDefault() {
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false
        ll_four.isSelected = false
        ll_five.isSelected = false

        tv_one.setTextColor(resources.getColor(R.color.bottom_txt_normal))
        tv_two.setTextColor(resources.getColor(R.color.bottom_txt_normal))
        tv_three.setTextColor(resources.getColor(R.color.bottom_txt_normal))
        tv_four.setTextColor(resources.getColor(R.color.bottom_txt_normal))
        tv_five.setTextColor(resources.getColor(R.color.bottom_txt_normal))

        iv_one.setImageResource(R.mipmap.bottom_view_new_nor)
        iv_two.setImageResource(R.mipmap.ic_tab_dream)
        iv_three.setImageResource(R.mipmap.bottom_rc)
        iv_four.setImageResource(R.mipmap.ic_tab_clear)
        iv_five.setImageResource(R.mipmap.tab_disturb)

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Taken before any fragment work, so it marks when the screen began building.
        loadTime = System.currentTimeMillis()
        // Tab fragments restored from a saved state are removed, so the fresh ones added below
        // do not overlap them.
        savedInstanceState?.let { supportFragmentManager.beginTransaction().apply {
            supportFragmentManager.fragments.filter { it.id == R.id.framelayout }.forEach { remove(it) } }.commit() }
        if(homeFragment == null){
            homeFragment = PlayNewHomeFragment()

        }
        setDefaultFragment()

        // The isSelected check makes a click on the already active tab do nothing, so there is no
        // second add or show and no repeated analytics event.
        ll_one.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(ll_one.isSelected) return
                getSupportFragmentManager().beginTransaction().let{
                    hideFragment(it)
                    updateDefault()
                    // Logs a Umeng analytics event named home; the second, fourth and fifth
                    // handlers send their own event names.
                    MobclickAgent.onEvent(this@MainActivity, "home")
                    val immersionBar: ImmersionBar = ImmersionBar.with(this@MainActivity)
                    immersionBar.statusBarDarkFont(true)
                    immersionBar.init()
                    // homeFragment is already non-null after setDefaultFragment and nothing here
                    // resets it, so this normally reaches the show branch. The add branch only
                    // covers a null field.
                    if (homeFragment == null) {
                        homeFragment = PlayNewHomeFragment()
                        it.add(R.id.framelayout, homeFragment!!)
                    } else {
                        it.show(homeFragment!!)
                    }
                    tv_one.setTextColor(resources.getColor(R.color.bottom_txt_selected))
                    iv_one.setImageResource(R.mipmap.bottom_view_new_sel)
                    ll_one.isSelected = true
                    // 一定要记得提交事务
                    it.commit()
                }
            }
        })
        ll_two.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The same hide, create-or-show and commit sequence as the first tab, applied to
                // memorialFragment.
                if(ll_two.isSelected) return
                getSupportFragmentManager().beginTransaction().let{
                    hideFragment(it)
                    updateDefault()
                    MobclickAgent.onEvent(this@MainActivity, "mni_call")
                    val immersionBar: ImmersionBar = ImmersionBar.with(this@MainActivity)
                    immersionBar.statusBarDarkFont(true)
                    immersionBar.init()
                    if (memorialFragment == null) {
                        memorialFragment = MemorialFragment()
                        it.add(R.id.framelayout, memorialFragment!!)
                    } else {
                        it.show(memorialFragment!!)
                    }
                    tv_two.setTextColor(resources.getColor(R.color.bottom_txt_selected))
                    iv_two.setImageResource(R.mipmap.ic_tab_dream_hover)
                    ll_two.isSelected = true
                    // 一定要记得提交事务
                    it.commit()
                }
            }
        })
        // The third tab follows the same sequence for phoneCoolingFragment, which is created on
        // the first click of this tab.
        ll_three.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(ll_three.isSelected) return
                getSupportFragmentManager().beginTransaction().let{
                    hideFragment(it)
                    updateDefault()
                    val immersionBar: ImmersionBar = ImmersionBar.with(this@MainActivity)
                    immersionBar.statusBarDarkFont(true)
                    immersionBar.init()
                    if (phoneCoolingFragment == null) {
                        phoneCoolingFragment = PlayPhoneCoolingFragment()
                        it.add(R.id.framelayout, phoneCoolingFragment!!)
                    } else {
                        it.show(phoneCoolingFragment!!)
                    }
                    tv_three.setTextColor(resources.getColor(R.color.bottom_txt_selected))
                    iv_three.setImageResource(R.mipmap.bottom_rc_hover)
                    ll_three.isSelected = true
                    // 一定要记得提交事务
                    it.commit()
                }
            }

        })
        ll_four.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(ll_four.isSelected) return
                getSupportFragmentManager().beginTransaction().let{
                    hideFragment(it)
                    updateDefault()
                    MobclickAgent.onEvent(this@MainActivity, "tax")
                    val immersionBar: ImmersionBar = ImmersionBar.with(this@MainActivity)
                    immersionBar.statusBarDarkFont(true)
                    immersionBar.init()
                    if (accountFragment == null) {
                        accountFragment = PlayAccountFragment()
                        it.add(R.id.framelayout, accountFragment!!)
                    } else {
                        it.show(accountFragment!!)
                    }
                    tv_four.setTextColor(resources.getColor(R.color.bottom_txt_selected))
                    iv_four.setImageResource(R.mipmap.ic_tab_clear_hover)
                    ll_four.isSelected = true
                    // commit() is asynchronous: the hide, add or show steps are applied together
                    // on the main thread shortly after. The tab colours and icons set above change
                    // at once.
                    it.commit()
                }
            }
        })

        ll_five.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(ll_five.isSelected) return
                getSupportFragmentManager().beginTransaction().let{
                    hideFragment(it)
                    updateDefault()
                    MobclickAgent.onEvent(this@MainActivity, "diary")
                    val immersionBar: ImmersionBar = ImmersionBar.with(this@MainActivity)
                    immersionBar.statusBarDarkFont(true)
                    immersionBar.init()
                    // mineFragment is created only here, so this fragment is not built until the
                    // fifth tab is first opened.
                    if (mineFragment == null) {
                        mineFragment = PlayMineFragment()
                        it.add(R.id.framelayout, mineFragment!!)
                    } else {
                        it.show(mineFragment!!)
                    }
                    tv_five.setTextColor(resources.getColor(R.color.bottom_txt_selected))
                    iv_five.setImageResource(R.mipmap.tab_disturb_hover)
                    ll_five.isSelected = true
                    // 一定要记得提交事务
                    it.commit()
                }

            }

        })
    }

    // Exiting needs two presses within 2000 ms. For example, with firstTime at 0, a press at 10000
    // gives 10000 > 2000, so the prompt shows and firstTime becomes 10000. A press at 11500 then
    // gives 1500 and finishes the activity, while one at 12500 gives 2500, prompts again and
    // restarts the window. super is not called, so the default back handling does not run.
    override fun onBackPressed() {
        val curTime = System.currentTimeMillis()
        if (curTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = curTime
        } else {
            finish()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

}
