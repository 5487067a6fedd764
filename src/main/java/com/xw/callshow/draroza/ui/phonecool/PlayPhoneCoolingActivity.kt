/*
 * Runs a timed cooling sequence in three stages, driven by one CountDownTimer at a time through
 * startTimer. initView reads the "start_cooling_time" stamp from PlayMmkvUtil. Within 30 minutes
 * of that stamp it shows the cooled animation and runs a 3 s timer of type 1. Otherwise getAppList
 * shows up to 24 non-system app icons and starts a 2 s timer of type 3, which leads to scanProcess
 * and then a 14 s timer of type 2. Both final stages open PlayPhoneColingFinshActivity and finish
 * this screen, and only type 2 writes the stamp and result 301.
 */
package com.xw.callshow.draroza.ui.phonecool

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayStatusBarUtil

import java.util.Date

class PlayPhoneCoolingActivity : BasePlayActivity() {
    /**
     * Holds the latest timer; each stage starts the next from onFinish, so startTimer replaces
     * this reference once per stage.
     */
    private var cdTimer: CountDownTimer? = null
    /**
     * Icons of installed non-system apps, capped at 24 by getAppList.
     */
    private var appIconMap: MutableList<Drawable> = arrayListOf()
    private val mAdapter by lazy {  PlayAppListAdapter(this) }
    /**
     * The 14 step rows for the CPU stage; onTick uses the countdown to index into this list
     * directly.
     */
    private var cpus:MutableList<PlayPhoneCpuScanBean> = mutableListOf()
    private val mPhoneCpuAdapter by lazy { PlayPhoneCpuAdapter( this) }

    override fun setLayoutId(): Int {
        return R.layout.activity_play_phone_cooling
    }

    /**
     * Fills the icon grid during the scan stage, then moves the progress text to 20% and waits 2 s
     * before the type 3 timer hands over to scanProcess.
     */
    @SuppressLint("SetTextI18n")
    private fun getAppList(){
        findViewById<TextView>(R.id.tv_scan_tip).text = "正在扫描中"
        val mPackageInfo = packageManager.getInstalledPackages(0)
        val rv = findViewById<RecyclerView>(R.id.ry_app)
        rv.adapter = mAdapter
        mAdapter.setNewInstance(appIconMap)
        for (e in mPackageInfo) {
            val applicationInfo = e.applicationInfo
            // Apps with FLAG_SYSTEM set are skipped, so only user-installed apps count toward the
            // 24.
            if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                continue
            }
            val dw = applicationInfo.loadIcon(packageManager)
            if (appIconMap.size==24){
                break
            }
            appIconMap.add(dw)
            mAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_scan_tip).text = "正在清理运行程序"
        findViewById<PlayNumberAnimTextView>(R.id.tV_scan_progress).text = "20%"
        startTimer(2000,3)
    }

    /**
     * Replaces the icon grid with the step list, fills 14 rows, and starts the 14 s type 2 timer
     * that ticks through them.
     */
    @SuppressLint("SetTextI18n")
    private fun scanProcess(){
        findViewById<TextView>(R.id.tv_scan_tip).text = "手机CPU硬件降温"
        findViewById<ViewGroup>(R.id.ry_app).visibility = View.GONE
        findViewById<ViewGroup>(R.id.ry_phone_cpu).visibility = View.VISIBLE
        // Only row 0 starts complete; the timer's ticks mark rows 1 to 13.
        cpus.add(PlayPhoneCpuScanBean("正在初始化手机内存控制程序",true))
        cpus.add(PlayPhoneCpuScanBean("正在进行手机内存检测",false))
        cpus.add(PlayPhoneCpuScanBean("The program began to work",false))
        cpus.add(PlayPhoneCpuScanBean("phone menory performance test",false))
        cpus.add(PlayPhoneCpuScanBean("Memory framents are finishing",false))
        cpus.add(PlayPhoneCpuScanBean("Adjusting performance",false))
        cpus.add(PlayPhoneCpuScanBean("Re acquisition memory data",false))

        cpus.add(PlayPhoneCpuScanBean("正在初始化显示芯片散热程序",false))
        cpus.add(PlayPhoneCpuScanBean("正在进行显示芯片检测",false))
        cpus.add(PlayPhoneCpuScanBean("Display chip proofreading",false))
        cpus.add(PlayPhoneCpuScanBean("Display chip performance test",false))
        cpus.add(PlayPhoneCpuScanBean("Test are intelligent",false))
        cpus.add(PlayPhoneCpuScanBean("The intelligent control",false))
        cpus.add(PlayPhoneCpuScanBean("Re read the display chip data",false))
        val rv = findViewById<RecyclerView>(R.id.ry_phone_cpu)
        rv.adapter = mPhoneCpuAdapter
        mPhoneCpuAdapter.setNewInstance(cpus)
        // 2000*7 = 14000 ms at 1000 ms per tick gives about one tick per remaining row.
        startTimer(2000*7,2)
    }

    /**
     * The type selects the onFinish branch: 3 moves to scanProcess, 2 ends the CPU stage and
     * records the time, and any other value (1 from initView) goes straight to the finish screen
     * with extra type 0. Only type 2 does work in onTick.
     */
    @SuppressLint("SetTextI18n")
    private fun startTimer(time:Int,type:Int){
        // Local to each call, so it resets to 30 per timer; seven +10 steps for ai 7 to 13 take it
        // from 30 to 100.
        var progress = 30;
        cdTimer = object : CountDownTimer(time.toLong(),1000){
            override fun onFinish() {
                // Stops a late timer from opening screens after this activity is already
                // finishing.
                if (this@PlayPhoneCoolingActivity.isFinishing) {
                    return
                }
                if (type==3){
                    scanProcess()
                } else if (type==2){
                    // initView and the fragment both compare against this stamp for their
                    // 30-minute window.
                    PlayMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
                    // Result 301 is what the fragment's onActivityResult waits for before
                    // recoloring.
                    setResult(301, Intent())
                    startActivity(Intent(this@PlayPhoneCoolingActivity, PlayPhoneColingFinshActivity::class.java).putExtra("type", 1))
                    finish()
                } else {
                    startActivity(Intent(this@PlayPhoneCoolingActivity, PlayPhoneColingFinshActivity::class.java).putExtra("type", 0))
                    finish()
                }
            }

            override fun onTick(l: Long) {
                if (type==2){
                    // The remaining whole seconds map to a row: with 13500 ms left, 13500/1000 =
                    // 13, so ai = 1; with 7200 ms left, ai = 7.
                    val ai: Int = 14 - (l / 1000).toInt()
                    // Keeps the index inside the 14 rows if a tick reports less than one second
                    // left.
                    if (ai < 14 ) {
                        cpus[ai].isComplete = true
                        mPhoneCpuAdapter.notifyItemChanged(ai)
                        findViewById<RecyclerView>(R.id.ry_phone_cpu).smoothScrollToPosition(ai)
                        if (ai==3){
                            findViewById<PlayNumberAnimTextView>(R.id.tV_scan_progress).text = "25%"
                        } else if (ai==6){
                            findViewById<PlayNumberAnimTextView>(R.id.tV_scan_progress).text = "30%"
                        } else if(ai>6){
                            progress+=10
                            findViewById<PlayNumberAnimTextView>(R.id.tV_scan_progress).text = "${progress}%"
                        }
                    }
                }
            }
        }.apply {
            start()
        }
    }

    override fun initView(bundle: Bundle?) {
        PlayStatusBarUtil.setPaddingSmart(this,findViewById(R.id.rl_cooling))
        val scanInterval = Date().time - PlayMmkvUtil.getLong("start_cooling_time")
        // 1000*60*30 = 1,800,000 ms, i.e. 30 minutes since the last completed type 2 run.
        if (scanInterval < 1000 * 60 * 30) {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.VISIBLE
            startTimer(3000,1)
        } else {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.GONE
            getAppList()
        }
    }

    override fun initData() {
    }

    /**
     * Back is ignored, so the screen leaves only through a timer's onFinish.
     */
    override fun onBackPressed() {
    }

}
