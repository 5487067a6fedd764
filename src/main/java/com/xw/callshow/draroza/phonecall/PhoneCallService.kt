/*
 * An InCallService that the system hands each call to. On every added call it sets the
 * "PhoneCalling" flag, attaches the shared state callback and binds the call to PhoneCallManager.
 * For a ringing or connecting call it also opens PhoneCallActivity with the number and direction.
 * The callback handles disconnection by clearing the flag, closing that activity, cancelling the
 * call notification and posting "hangUp" on EventBus; when a call goes active it posts "pickUp".
 * Other components can answer or hang up by sending an intent whose "callType" extra
 * onStartCommand reads.
 */
package com.xw.callshow.draroza.phonecall

import android.app.Application
import android.content.Intent
import android.os.Build
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log
import androidx.annotation.RequiresApi
import com.xw.callshow.draroza.app.PlayMyApplication
import com.xw.callshow.draroza.bean.PlayMessageWrap
import com.xw.callshow.draroza.service.PlayFrontNotify
import com.xw.callshow.draroza.util.ActivityUtil
import com.xw.callshow.draroza.util.PlayMmkvUtil
import org.greenrobot.eventbus.EventBus
import app.feature.common.core.call.PhoneCallManager

@RequiresApi(Build.VERSION_CODES.M)
class PhoneCallService : InCallService() {
    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        Log.e("call show", "call status " + call.state)
        PlayMmkvUtil.set("PhoneCalling", true)
        call.registerCallback(stateCallback)
        PhoneCallManager.bindCall(call)

        var callDirection: CallDirection? = null
        // Only a ringing call counts as incoming and only a connecting call as outgoing. A call
        // added in any other state opens no screen, and CALL_ACTIVE and CALL_MAKE are never chosen
        // here.
        if (call.state == Call.STATE_RINGING) {
            callDirection = CallDirection.CALL_IN
        } else if (call.state == Call.STATE_CONNECTING) {
            callDirection = CallDirection.CALL_OUT
        }
        if (callDirection != null) {
            // The handle is a tel URI, so schemeSpecificPart is the bare number; it is null when
            // the call has no handle.
            val number = call.details.handle?.schemeSpecificPart
            PhoneCallActivity.start(this, number, callDirection)
        }
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(stateCallback)
        // PhoneCallManager holds a single call: the newest added one; on removal, the newest call
        // still present, or null when none is left.
        PhoneCallManager.bindCall(calls.lastOrNull())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // "pickUp" and "hangUp" act through PhoneCallManager; a missing or other callType does
        // nothing.
        val callType = intent?.getStringExtra("callType")
        Log.e("call show", "call type " + callType)
        callType?.let {
            when (it) {
                "pickUp" -> PhoneCallManager(this).answer()
                "hangUp" -> PhoneCallManager(this).disconnect()
            }
        }
        // The return value is whatever InCallService's default onStartCommand gives.
        return super.onStartCommand(intent, flags, startId)
    }

    enum class CallDirection {
        CALL_IN,
        CALL_OUT,
        CALL_ACTIVE,
        CALL_MAKE
    }

    /**
     * A single callback object serves every call, so the register in onCallAdded and the
     * unregister in onCallRemoved must use this same instance.
     */
    private val stateCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            super.onStateChanged(call, state)
            Log.e("call show", "call status other " + state)
            when (state) {
                Call.STATE_DISCONNECTED -> {
                    Log.e("call show", "miss call 000")
                    PlayMmkvUtil.set("PhoneCalling", false)
                    try {
                        // The activity class is found by name under packageName. If the lookup
                        // fails, the exception is swallowed, and the notification reset and
                        // "hangUp" post below are skipped as well.
                        var callActivityClass =
                            Class.forName(packageName + ".phonecall.PhoneCallActivity")
                        var activity = ActivityUtil.getInstance().getActivity(callActivityClass)
                        if (activity != null) {
                            ActivityUtil.getInstance().finishActivity(activity)
                        }
                        var context = PlayMyApplication.getContext() as Application
                        // No type is passed, so it defaults to 0 and the call notification is
                        // cancelled rather than shown.
                        PlayFrontNotify.showNotification(context)
                        EventBus.getDefault().post(PlayMessageWrap.getInstance("hangUp"))
                    } catch (e: Exception) {
                    }
                }
                Call.STATE_ACTIVE -> {
                    EventBus.getDefault().post(PlayMessageWrap.getInstance("pickUp"))
                }
            }
        }
    }
}
