/*
 * Shows a full-screen call screen for incoming, outgoing, already active, or user-dialled (tel:
 * URI) calls. initView reads the number and direction, either from a tel: URI or from the extras
 * written by start, and wires the buttons. initData, which relies on phoneNumber, callType and
 * callController already set by initView, then picks the layout for the direction, posts a
 * foreground notification and looks up the number's region. Incoming calls loop a stored video
 * whose MediaPlayer the mute button drives. EventBus "pickUp" and "hangUp" messages start or stop
 * a one-second Handler tick that counts callDuration into the label and the notification.
 */
package com.xw.callshow.draroza.phonecall

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.annotation.RequiresApi

import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.api.PHONE_ADDRESS_URL
import com.xw.callshow.draroza.api.PlayApiService
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.app.PlayMyApplication
import com.xw.callshow.draroza.bean.PlayMessageWrap
import com.xw.callshow.draroza.dialog.PlayPermissionWarningDialog
import com.xw.callshow.draroza.dialog.PlaySmsDialog
import com.xw.callshow.draroza.service.PlayFrontNotify
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayLogUtils
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayRxUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.feature.common.core.call.PhoneCallManager
import app.feature.common.core.call.TimeFormatter
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

@RequiresApi(api = Build.VERSION_CODES.M)
class PhoneCallActivity : BasePlayActivity() {
    /**
     * Null when neither a tel: URI nor a "phone" extra supplied one; initData then skips the
     * address lookup and shows it unchanged.
     */
    private var phoneNumber: String? = null
    /**
     * Chooses the layout in initData; CALL_MAKE makes the pick-up button hand the number to the
     * system dialer instead of answering.
     */
    private var callType: PhoneCallService.CallDirection? = null
    /**
     * Seconds shown in the label; seeded from the "time" extra, so a reopened active call keeps
     * counting from there, and reset to 0 by endCall.
     */
    private var callDuration = 0
    /**
     * Created in initView; initData, onDestroy and every button reach it, so none of them may run
     * before initView.
     */
    private lateinit var callController: PhoneCallManager
    /**
     * Address-lookup coroutine, cancelled in onDestroy so a late reply is not applied after the
     * screen is gone.
     */
    private var job: Job? = null

    /**
     * Tracks what the tv_ysq icon shows; each tap flips it and calls enableSpeaker or
     * disableSpeaker to match.
     */
    private var speakerOn = false
    /**
     * Voice-call volume captured by enableSpeaker and written back by disableSpeaker.
     */
    private var savedVolume = 0
    /**
     * Set only in the video's onPrepared; until then tv_voice taps throw on the !! inside the try
     * and change nothing.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var isMute = false

    // 每秒刷新一次通话时长和通知
    private val timerHandler: Handler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
        // Only message 100 is handled. removeMessages(100) drops any other pending tick, so
        // calling startCallTimer twice (CALL_ACTIVE plus a "pickUp" event) still adds one second
        // per second. Example: callDuration 30 from the extra becomes 31 on the first tick, and
        // formatTime(31) goes to the label.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> {
                    removeMessages(100)
                    callDuration++

                    val tvCallLabel = findViewById<TextView>(R.id.tv_call_number_label)
                    tvCallLabel?.text = "通话中：" + TimeFormatter.formatTime(callDuration)

                    // Called with 2 and the running duration; initData uses 1 and 3 for incoming
                    // and outgoing.
                    PlayFrontNotify.showNotification(
                        PlayMyApplication.getContext() as Application,
                        2,
                        phoneNumber,
                        callDuration
                    )

                    // Re-posting here keeps the chain going until endCall clears the queue.
                    sendEmptyMessageDelayed(100, 1000)
                }
            }
        }
    }

    override fun initData() {
        val tvNumber = findViewById<TextView>(R.id.tv_call_number)
        tvNumber.text = formatPhone(phoneNumber)

        when (this.callType) {
            // Incoming: play the stored ringtone video and show the answer controls.
            PhoneCallService.CallDirection.CALL_IN -> {
                val tvCallLabel = findViewById<TextView>(R.id.tv_call_number_label)
                tvCallLabel.text = "来电"
                setupVideoPlayback()

                PlayFrontNotify.showNotification(
                    PlayMyApplication.getContext() as Application,
                    1,
                    phoneNumber
                )
            }
            // Outgoing: hide the video and force speakerphone on, both through the controller and
            // through AudioManager and the icon in enableSpeaker.
            PhoneCallService.CallDirection.CALL_OUT -> {
                val tvCallLabel = findViewById<TextView>(R.id.tv_call_number_label)
                tvCallLabel.text = "呼叫中···"

                stopVideo()
                callController.enableSpeaker()
                // The speaker is on now: show it, so the first tv_ysq tap turns it off
                speakerOn = true
                enableSpeaker()

                PlayFrontNotify.showNotification(
                    PlayMyApplication.getContext() as Application,
                    3,
                    phoneNumber
                )
            }
            // Already connected: only the timer starts, counting from the "time" extra.
            PhoneCallService.CallDirection.CALL_ACTIVE -> {
                startCallTimer()
            }
            // Dialled from a tel: URI: hide the video, mute, speaker and ll_call_1 controls,
            // leaving pick-up to place the call.
            PhoneCallService.CallDirection.CALL_MAKE -> {
                showVoiceCallLayout()
            }
            // No direction (empty tel: URI or missing extra): only the number is shown.
            null -> {}
        }

        // The lookup dereferences phoneNumber with !!, so it runs only with a number.
        if (phoneNumber != null) {
            loadPhoneAddress()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_phone_call
    }

    override fun initView(savedInstanceState: Bundle?) {
        Log.e("call show", "initView " + intent.data)
        // Registered here and unregistered only in endCall.
        EventBus.getDefault().register(this)
        callController = PhoneCallManager(this)

        if (getIntent() != null) {
            // A URI means the screen was opened to dial; otherwise the extras written by start
            // describe a call already in progress.
            if (getIntent().data != null) {
                // For "tel:13800138000" the scheme-specific part is the number, decoded
                // ("tel:%2B86..." gives "+86...").
                val phone = getIntent()?.data?.schemeSpecificPart ?: ""
                // An empty number leaves phoneNumber and callType null, so initData falls into its
                // null branch.
                if (phone.isNotEmpty()) {
                    phoneNumber = phone
                    callType = PhoneCallService.CallDirection.CALL_MAKE
                }
            } else {
                // Extras come from start, and "time" defaults to 0 when absent.
                phoneNumber = getIntent().getStringExtra("phone")
                // Absent extra gives null; a value of another Serializable type would throw
                // ClassCastException here.
                callType = getIntent().getSerializableExtra("type") as PhoneCallService.CallDirection?
                callDuration = getIntent().getIntExtra("time", 0)
            }
        }

        val decorView = window.decorView
        val option =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) // 隐藏导航栏
        decorView.systemUiVisibility = option
        // 点亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        // Together with FLAG_TURN_SCREEN_ON above this lets the screen appear over the lock screen
        // and wake the display.
        setLockScreenFlags()
        fillVideoLayout()

        val ivPickUp = findViewById<ImageView>(R.id.iv_phone_pick_up)
        PlayRxUtils.doubleClick(ivPickUp, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                // ACTION_CALL places the call directly (it needs CALL_PHONE granted); finish then
                // closes this screen, and onPause does the same if the dialer takes over first.
                if (callType === PhoneCallService.CallDirection.CALL_MAKE) {
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:" + phoneNumber)
                    startActivity(intent)
                    finish()
                } else {
                    startCallAudio()
                }
            }
        })

        val ivHangUp = findViewById<ImageView>(R.id.iv_phone_hang_up)
        PlayRxUtils.doubleClick(ivHangUp, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                hangUp()
            }
        })

        // Mute acts only on the looping video's MediaPlayer volume, not on call audio. The volume
        // changes only while the video plays, but the icon, text and isMute flip on every tap.
        findViewById<TextView>(R.id.tv_voice).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (!isMute) {
                        if (mediaPlayer!!.isPlaying) {
                            mediaPlayer!!.setVolume(0.0f, 0.0f) // 设置左右声道音量为0（静音）
                        }

                        var drawable =
                            getResources().getDrawable(R.mipmap.play_qxjy)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        val tvVoice = findViewById<TextView>(R.id.tv_voice)
                        tvVoice.setCompoundDrawables(null, drawable, null, null)
                        tvVoice.setCompoundDrawablePadding(4)

                        tvVoice.setText("取消静音")
                        isMute = true
                    } else {
                        if (mediaPlayer!!.isPlaying) {
                            mediaPlayer!!.setVolume(1.0f, 1.0f) // 恢复音量
                        }

                        var drawable =
                            getResources().getDrawable(R.mipmap.play_jy)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        val tvVoice = findViewById<TextView>(R.id.tv_voice)
                        tvVoice.setCompoundDrawables(null, drawable, null, null)
                        tvVoice.setCompoundDrawablePadding(4)

                        tvVoice.setText("静音")
                        isMute = false
                    }
                } catch (_: Exception) {
                }
            }
        })

        val tvSms = findViewById<TextView>(R.id.tv_sms)
        PlayRxUtils.doubleClick(tvSms, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                checkSmsPermission()
            }
        })

        // Toggles from speakerOn, which CALL_OUT and startCallAudio set to true, so after them the
        // first tap turns the speaker off.
        val tvYsq = findViewById<TextView>(R.id.tv_ysq)
        PlayRxUtils.doubleClick(tvYsq, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                PlayLogUtils.e("call voice " + speakerOn)
                if (!speakerOn) {
                    speakerOn = true
                    enableSpeaker()
                } else {
                    speakerOn = false
                    disableSpeaker()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show", "onDestroy")

        // An active call's screen only drops its intent and releases the controller; every other
        // direction goes through endCall to stop the tick and unregister from EventBus.
        if (callType === PhoneCallService.CallDirection.CALL_ACTIVE) {
            setIntent(null)
            callType = null
            callController.release()
        } else {
            endCall()
        }
        if (job != null)
            job!!.cancel()
    }

    /**
     * Runs on the main thread so the timer and views are touched there. "pickUp" hides the video
     * and starts counting; "hangUp" stops it; other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(wrap: PlayMessageWrap) {
        Log.e("call show", "event value " + wrap.message)

        if (wrap.message == "pickUp") {
            startCallTimer()
        } else if (wrap.message == "hangUp") {
            endCall()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("call show", "onNewIntent")
    }

    override fun onPause() {
        super.onPause()
        // A dial screen has no use once it loses focus, e.g. after ACTION_CALL opens the dialer;
        // the isFinishing check skips a second finish.
        if (callType === PhoneCallService.CallDirection.CALL_MAKE && !isFinishing) {
            finish()
        }
    }

    /**
     * Swaps the icon first; volume is restored to savedVolume only if the speaker was actually on.
     * Any exception is swallowed, so the icon can change without the audio.
     */
    fun disableSpeaker() {
        try {
            var drawable = getResources().getDrawable(R.mipmap.play_ysq)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4)

            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.isSpeakerphoneOn) {
                audioManager.setSpeakerphoneOn(false)
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0)
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Saves the current voice-call volume before turning the speaker on at maximum volume.
     * Example: volume 3 of max 5 is saved as 3 and raised to 5; disableSpeaker puts back 3.
     */
    fun enableSpeaker() {
        try {
            var drawable = getResources().getDrawable(R.mipmap.play_ysqd)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4)

            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.setMode(AudioManager.MODE_IN_CALL)
            this.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)

            if (!audioManager.isSpeakerphoneOn) {
                audioManager.setMode(AudioManager.MODE_IN_CALL)
                audioManager.setSpeakerphoneOn(true)
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    0
                )
            }
        } catch (_: Exception) {
        }
    }

    /**
     * requestEach emits one Permission for SEND_SMS: granted opens the SMS dialog for this number,
     * refused shows the warning dialog with 1.
     */
    @SuppressLint("CheckResult")
    fun checkSmsPermission() {
        RxPermissions(this).requestEach(Manifest.permission.SEND_SMS)
            .subscribe { permission: Permission ->
                if (permission.granted) {
                    val smsDialog = PlaySmsDialog(this@PhoneCallActivity, phoneNumber)
                    smsDialog.show()
                } else {
                    val dialog = PlayPermissionWarningDialog(this@PhoneCallActivity, 1)
                    dialog.show()
                }
            }
    }

    /**
     * Null or empty comes back unchanged; only 11-character input is split 3-4-4, e.g.
     * "13800138000" gives "138-0013-8000", while "+8613800138000" stays as is.
     */
    fun formatPhone(rawNumber: String?): String? {
        if (TextUtils.isEmpty(rawNumber)) return rawNumber
        // 11位号码按 3-4-4 分段
        return if (rawNumber!!.length == 11) {
            val part1 = rawNumber.substring(0, 3)
            val part2 = rawNumber.substring(3, 7)
            val part3 = rawNumber.substring(7)
            "$part1-$part2-$part3"
        } else rawNumber
    }

    /**
     * Hides the video and every in-call control row for a dial screen.
     */
    fun showVoiceCallLayout() {
        findViewById<RelativeLayout>(R.id.rl_video).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_voice).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_ysq).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_call_1).setVisibility(View.GONE)
    }

    /**
     * Stops the ringtone video if playing and replaces the incoming-call row ll_call_3, shown by
     * setupVideoPlayback, with the speaker toggle.
     */
    fun stopVideo() {
        val videoView = findViewById<VideoView>(R.id.videoView)
        if (videoView.isPlaying()) {
            videoView.stopPlayback()
        }

        findViewById<RelativeLayout>(R.id.rl_video).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_ysq).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.ll_call_3).setVisibility(View.GONE)
    }

    fun hangUp() {
        callController.disconnect()
    }

    fun setLockScreenFlags() {
        // The same mask and value set all four flags together without touching any others.
        getWindow().setFlags(
            ((WindowManager.LayoutParams.FLAG_FULLSCREEN) or (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) or (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) or (WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)),
            ((WindowManager.LayoutParams.FLAG_FULLSCREEN) or (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) or (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) or (WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON))
        )
    }

    /**
     * The first tick comes one second later, so the label goes from callDuration to callDuration +
     * 1.
     */
    fun startCallTimer() {
        stopVideo()

        timerHandler.sendEmptyMessageDelayed(100, 1000)
    }

    fun endCall() {
        // The null token removes every pending tick, so no further second is counted after this.
        timerHandler.removeCallbacksAndMessages(null)
        callDuration = 0
        EventBus.getDefault().unregister(this)
    }

    /**
     * Pins the VideoView to all four edges of its parent so the video fills the screen.
     */
    fun fillVideoLayout() {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        findViewById<VideoView>(R.id.videoView).setLayoutParams(params)
    }

    /**
     * Answers through the controller, then syncs AudioManager and the icon with the speaker it
     * turns on.
     */
    fun startCallAudio() {
        callController.answer()
        // answer() turns the speaker on: show it, so the first tv_ysq tap turns it off
        speakerOn = true
        enableSpeaker()
    }

    fun setupVideoPlayback() {
        // An empty path means no video was chosen, so the video area is hidden and the call screen
        // shows without one.
        val videoSavePath = PlayMmkvUtil.getString("CallPhoneVideo")
        PlayLogUtils.d("videoSavePath $videoSavePath")

        if (TextUtils.isEmpty(videoSavePath)) {
            findViewById<RelativeLayout>(R.id.rl_video).setVisibility(View.GONE)
        } else {
            findViewById<RelativeLayout>(R.id.rl_video).setVisibility(View.VISIBLE)
            val videoView = findViewById<VideoView>(R.id.videoView)
            videoView.setVideoPath(videoSavePath)
            videoView.start()
        }

        findViewById<TextView>(R.id.tv_bh).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_ysq).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_call_3).setVisibility(View.VISIBLE)

        findViewById<VideoView>(R.id.videoView)
            .setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                // Stores the player for the mute toggle, loops it as a ringtone, and sets full
                // volume on each prepare.
                override fun onPrepared(mp: MediaPlayer?) {
                    mediaPlayer = mp // MediaPlayer 实例
                    mp?.start()
                    mp?.setLooping(true)
                    if (mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.setVolume(1.0f, 1.0f) // 恢复音量
                    }
                    mp!!.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                            when (what) {
                                // Clears the view's background only once frames actually render.
                                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                                    findViewById<VideoView>(R.id.videoView).setBackgroundColor(
                                        Color.TRANSPARENT
                                    )
                                }
                            }
                            return true
                        }
                    })
                }
            })
    }

    /**
     * Runs the Retrofit call on Dispatchers.IO and switches to Main only to set the text. Example:
     * province "广东", city "深圳", sp "移动" gives "广东深圳 移动". Any failure is swallowed and the label
     * stays as it was.
     */
    fun loadPhoneAddress() {
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                val map = HashMap<String, Any>()
                map.put("number", phoneNumber!!)
                val service: PlayApiService =
                    PlayCommonRetrofitClient(PHONE_ADDRESS_URL).service
                val request = service.getPhoneAddress(map)
                if (request.data != null) {
                    withContext(Dispatchers.Main) { findViewById<TextView>(R.id.tv_call_loc).setText(request.data?.province + request.data?.city + " " + request.data?.sp) }
                }
            } catch (_: Exception) {

            }
        }
    }

    companion object {
        /**
         * NEW_TASK is needed when context is not an Activity, such as a service. No "time" extra
         * is written, so initView starts callDuration at 0.
         */
        fun start(context: Context, phone: String?, type: PhoneCallService.CallDirection?) {
            val intent = Intent(context, PhoneCallActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", type)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }
}
