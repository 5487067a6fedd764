/*
 * Controls one telecom Call held in the companion object, so bindCall sets it for every instance
 * at once. answer picks the call up audio-only, switches to speakerphone and posts "pickUp" on the
 * default EventBus; disconnect hangs up and posts "hangUp". Both do nothing until bindCall has
 * given a non-null call. release clears both the shared call and this instance's audio manager.
 */
package app.feature.common.core.call

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.telecom.Call
import android.telecom.VideoProfile
import android.util.Log

import androidx.annotation.RequiresApi

import com.xw.callshow.draroza.bean.PlayMessageWrap

import org.greenrobot.eventbus.EventBus

@RequiresApi(Build.VERSION_CODES.M)
class PhoneCallManager(context: Context) {

    private var audioManager: AudioManager? = null

    init {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    companion object {
        /**
         * Shared by all instances, so release on any one instance drops the call for every other.
         */
        private var call: Call? = null
        fun bindCall(call: Call?) {
            Companion.call = call
        }
    }
    fun release(){
        call = null
        audioManager = null
    }

    fun enableSpeaker() {
        audioManager?.run {
            // The in-call mode is set before the speaker is switched on.
            mode = AudioManager.MODE_IN_CALL
            isSpeakerphoneOn = true
        }
    }

    fun disconnect() {
        Log.e("call show", "PhoneCallManager disconnect")
        call?.also {
            it.disconnect()
            EventBus.getDefault().post(PlayMessageWrap.getInstance("hangUp"))
        }
    }

    fun answer() {
        Log.e("call show", "PhoneCallManager answer")
        call?.also {
            it.answer(VideoProfile.STATE_AUDIO_ONLY)
            enableSpeaker()
            EventBus.getDefault().post(PlayMessageWrap.getInstance("pickUp"))
        }
    }

}
