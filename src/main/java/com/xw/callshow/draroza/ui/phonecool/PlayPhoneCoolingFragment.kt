/*
 * Shows the battery temperature and a cooling button whose colors depend on the last cooling time.
 * The button opens PlayPhoneCoolingActivity with request code 300. refreshUi picks one of two
 * color sets from the "start_cooling_time" stamp that the activity writes. It runs on first layout
 * and again when the activity returns result 301. showData reads PlayBatteryInfo on first layout
 * and each time the fragment is unhidden.
 */
package com.xw.callshow.draroza.ui.phonecool

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayFragment
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil

import java.util.Date

import com.xw.callshow.draroza.app.PlayBatteryInfo

class PlayPhoneCoolingFragment : BasePlayFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.fragment_play_phone_coling
    }

    override fun initData() {

    }

    override fun initView() {
        PlayStatusBarUtil.setPaddingSmart(requireContext(), requireView().findViewById(R.id.rl_cool_top))
        showData()
        // The click callback starts the activity for a result so onActivityResult can react to
        // 301.
        PlayRxUtils.doubleClick(requireView().findViewById(R.id.tv_to_cooling), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(Intent(requireActivity(), PlayPhoneCoolingActivity::class.java), 300)
            }
        })
        refreshUi()
    }

    private fun refreshUi() {
        val scanInterval = Date().time - PlayMmkvUtil.getLong("start_cooling_time")
        // The 30-minute window mirrors the activity's check: at or past it gets the first color
        // set and play_uninstall_not_use; a newer stamp gets the second set and
        // play_uninstall_use.
        if (scanInterval >= 1000 * 60 * 30) {
            requireView().findViewById<PlayCircleProgressView>(R.id.circle_progress).setBackgroundCircleColor(resources.getColor(R.color.mainColor10))
            requireView().findViewById<PlayCircleProgressView>(R.id.circle_progress).setProgressColor(resources.getColor(R.color.mainColor1))
            requireView().findViewById<ImageView>(R.id.iv_tem).setImageResource(R.mipmap.cloding_temp_two)
            requireView().findViewById<TextView>(R.id.tv_temp_one).setTextColor(resources.getColor(R.color.mainColor1))
            requireView().findViewById<TextView>(R.id.tv_temp_c).setTextColor(resources.getColor(R.color.mainColor1))
            requireView().findViewById<TextView>(R.id.tv_to_cooling).setBackgroundResource(R.drawable.play_uninstall_not_use)
        } else {
            requireView().findViewById<PlayCircleProgressView>(R.id.circle_progress).setBackgroundCircleColor(resources.getColor(R.color.mainColor7))
            requireView().findViewById<PlayCircleProgressView>(R.id.circle_progress).setProgressColor(resources.getColor(R.color.mainColor3))
            requireView().findViewById<ImageView>(R.id.iv_tem).setImageResource(R.mipmap.cloding_temp_one)
            requireView().findViewById<TextView>(R.id.tv_temp_one).setTextColor(resources.getColor(R.color.mainColor3))
            requireView().findViewById<TextView>(R.id.tv_temp_c).setTextColor(resources.getColor(R.color.mainColor3))
            requireView().findViewById<TextView>(R.id.tv_to_cooling).setBackgroundResource(R.drawable.play_uninstall_use)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showData() {
        // The reading is truncated to an integer for display, so 38.9 shows as 38.
        requireView().findViewById<TextView>(R.id.tv_temp_one).text = PlayBatteryInfo.getInstance().temperature.toInt().toString()
        // Progress is twice the temperature, so a reading of 40 sets the circle to 80.
        requireView().findViewById<PlayCircleProgressView>(R.id.circle_progress).setProgress(
            PlayBatteryInfo.getInstance().temperature.toFloat() * 2,
            true
        )
        requireView().findViewById<TextView>(R.id.tv_tem_tip).text =
            "当前手机温度" + "${PlayBatteryInfo.getInstance().temperature.toInt()}°，降温可缓解手机发热"
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Unhiding refreshes only the temperature text and circle; the color set changes only
        // through initView or onActivityResult.
        if (!hidden) {
            showData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, including leaving without 301, leaves the colors as they were.
        if (requestCode == 300 && resultCode == 301) {
            refreshUi()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
