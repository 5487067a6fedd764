/*
 * Shows the cooling result screen and switches on the integer "type" extra. With type 0 it hides
 * the tip and shows the no-items message. Otherwise, each battery-changed event from
 * PlayBatteryViewModel rewrites tv_tem with a random drop in degrees, chosen by tier from
 * PlayBatteryInfo's percent.
 */
package com.xw.callshow.draroza.ui.phonecool

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.app.PlayBatteryInfo
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayStatusBarUtil

import java.util.Random

class PlayPhoneColingFinshActivity : BasePlayActivity() {
    override fun setLayoutId(): Int = R.layout.play_activity_cooling_finish

    override fun initView(savedInstanceState: Bundle?) {
        PlayStatusBarUtil.setPaddingSmart(this,findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val type = intent.getIntExtra("type", 0)

        if(type == 0){
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tem).text = "无可优化项目，稍后再来吧～"
            findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.play_image)
        }
        // ViewModelProviders scopes the ViewModel to this activity, so the battery receiver is
        // registered on the first get and is removed only when the activity is finally destroyed.
        ViewModelProviders.of(this).get(PlayBatteryViewModel::class.java).run {
            batteryChangeEventMutableLiveData.observe(this@PlayPhoneColingFinshActivity,object :Observer<PlayBatteryChangeEvent>{
                override fun onChanged(t: PlayBatteryChangeEvent?) {
                    var wendu:Int = 0
                    t?.run {
                        val percent = percent
                        if(intent.getIntExtra("type", 0) != 0){
                            // The tier comes from PlayBatteryInfo, not from the event: 30 to 40
                            // gives 1 or 2, above 40 gives 4 or 5, and below 30 gives 0. A new
                            // value is drawn on every event.
                            wendu = if(PlayBatteryInfo.getInstance().getPercent().toInt() in 30..40){
                                 1+Random().nextInt(2)
                            }else if(PlayBatteryInfo.getInstance().getPercent().toInt() > 40 ){
                                4+Random().nextInt(2)
                            }else{0}
                            findViewById<TextView>(R.id.tv_tem).text = "成功降温${wendu}°C"
                        }
                    }
                }
            })
        }


    }

    override fun initData() {
    }
}
