/*
 * Drives the in-call flow under Robolectric. Call objects are built through reflection with a
 * proxy adapter that records the name of every telecom method invoked, then handed to
 * PhoneCallService. The activity the service starts is checked for number formatting, video path,
 * notification titles, speaker state and timer text. The telecom list shows that answer and
 * hang-up reached the call, and ServerRule keeps the location lookup answering.
 */
package com.xw.callshow.draroza

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.telephony.SmsManager
import android.view.View
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.draroza.phonecall.PhoneCallActivity
import com.xw.callshow.draroza.phonecall.PhoneCallService
import com.xw.callshow.draroza.util.PlayMmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneCallTest {
    @get:Rule
    val serverRule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read again on each access, so assertions see notifications posted or cancelled since the
     * last read.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /** What the telephony side received from the call: answerCall, disconnectCall... */
    private val telecom = mutableListOf<String>()

    private fun call(state: Int, number: String?): Call {
        // The adapter interface is hidden, so it is loaded by name. The proxy appends each invoked
        // method name to telecom and returns null for every call.
        val adapterApi = Class.forName("com.android.internal.telecom.IInCallAdapter")
        val api = Proxy.newProxyInstance(adapterApi.classLoader, arrayOf(adapterApi)) { _, m, _ -> telecom += m.name; null }
        val adapterClass = Class.forName("android.telecom.InCallAdapter")
        val adapter = ReflectionHelpers.callConstructor(adapterClass, ClassParameter.from(adapterApi, api))
        // Call has no public constructor, so the hidden one is called by reflection with a null
        // Phone, the id c1, the wrapped adapter, the state, this package name and a fixed trailing
        // int.
        val call = ReflectionHelpers.callConstructor(Call::class.java, ClassParameter.from(Class.forName("android.telecom.Phone"), null),
            ClassParameter.from(String::class.java, "c1"), ClassParameter.from(adapterClass, adapter),
            ClassParameter.from(Int::class.javaPrimitiveType, state), ClassParameter.from(String::class.java, app.packageName),
            ClassParameter.from(Int::class.javaPrimitiveType, 28))
        // The details carry the same state plus a tel: handle; a null number gives a null handle,
        // which the outgoing test relies on.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setState(state).setHandle(number?.let { Uri.fromParts("tel", it, null) }).build())
        return call
    }

    private fun screenFor(service: PhoneCallService, call: Call): PhoneCallActivity {
        service.onCallAdded(call)
        // Replays the intent that onCallAdded started, so the screen receives exactly the extras
        // the service put in it.
        return Robolectric.buildActivity(PhoneCallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun title(n: Notification) = n.extras.getString(Notification.EXTRA_TITLE)

    @Test
    fun incomingCallShowsNumberLocationAndVideoAndAnswerAndHangUpReachTheCall() {
        // Any existing file serves as the chosen call-show video; the screen must pass exactly
        // this path to its VideoView.
        val video = File(app.filesDir, "show.mp4").apply { writeText("x") }.path
        PlayMmkvUtil.set("CallPhoneVideo", video)
        // SEND_SMS is granted, so tapping a quick-reply row really sends through SmsManager.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        val service = Robolectric.buildService(PhoneCallService::class.java).create().get()
        val call = call(Call.STATE_RINGING, "13800138000")
        val screen = screenFor(service, call)
        val root = screen.window.decorView
        // The eleven digits are shown grouped 3-4-4 with dashes.
        assertEquals("138-0013-8000", root.text(R.id.tv_call_number))
        assertEquals("来电", root.text(R.id.tv_call_number_label))
        assertEquals(video, shadowOf(screen.findViewById<VideoView>(R.id.videoView)).videoPath)
        assertEquals("来电", title(notifications.single()))
        // The location arrives asynchronously from the server, so it is polled rather than checked
        // at once.
        poll { root.text(R.id.tv_call_loc) == "北京北京 移动" }

        screen.findViewById<View>(R.id.tv_sms).performClick()
        val sms = ShadowDialog.getLatestDialog()
        sms.findViewById<RecyclerView>(R.id.rv_sms).row(0).performClick()
        assertEquals("13800138000", shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.destinationAddress)

        // Answering must invoke only answerCall, hide the video layer and turn the speaker on;
        // tv_ysq then turns it off.
        screen.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        assertEquals(listOf("answerCall"), telecom)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_video).visibility)
        val audio = app.getSystemService(AudioManager::class.java)
        assertTrue(audio.isSpeakerphoneOn)
        screen.findViewById<View>(R.id.tv_ysq).performClick()
        assertFalse(audio.isSpeakerphoneOn)
        // Moving the main looper on by one second drives the call timer, which must update both
        // the label and the notification title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("通话中：00:01", root.text(R.id.tv_call_number_label))
        assertEquals("通话中 00:01", title(notifications.single()))

        // Hang-up only sends disconnectCall. The screen finishes and the notification goes only
        // once the call reports STATE_DISCONNECTED.
        screen.findViewById<View>(R.id.iv_phone_hang_up).performClick()
        assertEquals(listOf("answerCall", "disconnectCall"), telecom)
        shadowOf(call).triggerStateChanged(Call.STATE_DISCONNECTED)
        assertTrue(screen.isFinishing)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun anOutgoingCallGetsTheCallingScreenAndMissingDataDoesNotCrashTheService() {
        val service = Robolectric.buildService(PhoneCallService::class.java).create().get()
        // A connecting call counts as outgoing and gets the calling label and notification title.
        val out = screenFor(service, call(Call.STATE_CONNECTING, "13800138000")).window.decorView
        assertEquals("呼叫中···", out.text(R.id.tv_call_number_label))
        assertEquals("呼叫中", title(notifications.single()))
        // A ringing call with no handle must still start the screen, just without a phone extra.
        service.onCallAdded(call(Call.STATE_RINGING, null))
        assertNull(shadowOf(app).nextStartedActivity.getStringExtra("phone"))
        // A null intent passed to onStartCommand must not crash the service.
        service.onStartCommand(null, 0, 1)
    }

    @Test
    fun dialingATelLinkCallsTheDecodedNumber() {
        // The tel: URI is percent-encoded, and the screen must show the decoded number and hide
        // ll_call_1.
        val screen = Robolectric.buildActivity(PhoneCallActivity::class.java, Intent(Intent.ACTION_DIAL, Uri.parse("tel:%2B8613800138000"))).setup().get()
        assertEquals("+8613800138000", screen.window.decorView.text(R.id.tv_call_number))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_call_1).visibility)
        // With no Call, pick-up hands the number to the system dialer with ACTION_CALL and
        // finishes the screen.
        screen.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("+8613800138000", dial.data!!.schemeSpecificPart)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aWaitingCallIsStillAnsweredAfterTheFirstCallIsRemoved() {
        val service = Robolectric.buildService(PhoneCallService::class.java).create().get()
        val first = call(Call.STATE_ACTIVE, "13800138000")
        val waiting = call(Call.STATE_RINGING, "13900139000")
        // Both calls are registered on the shadow service and then announced, so the ringing one
        // becomes a second, waiting call.
        listOf(first, waiting).forEach { shadowOf(service).addCall(it); service.onCallAdded(it) }
        shadowOf(service).removeCall(first)
        service.onCallRemoved(first)
        // After the active call is removed, a pickUp command must still reach the remaining
        // ringing call, so exactly one answerCall is recorded.
        service.onStartCommand(Intent().putExtra("callType", "pickUp"), 0, 1)
        assertEquals(listOf("answerCall"), telecom)
    }
}
