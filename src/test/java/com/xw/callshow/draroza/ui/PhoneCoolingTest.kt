/*
 * Tests for the cooling feature, fed by a sticky ACTION_BATTERY_CHANGED broadcast sent before each
 * test. A sticky intent is handed to receivers registered later, so the fragment and view model
 * see this state as soon as they register. BatteryManager reports temperature in tenths of a
 * degree: 365 is 36.5 °C, shown as "36". The scan tests use start_cooling_time to choose between
 * the full scan and the shortcut taken when cooling was recent.
 */
package com.xw.callshow.draroza.ui

import com.xw.callshow.draroza.hostFragment
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.widget.TextView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.app.PlayMyApplication
import com.xw.callshow.draroza.ui.phonecool.PlayBatteryViewModel
import com.xw.callshow.draroza.ui.phonecool.PlayPhoneColingFinshActivity
import com.xw.callshow.draroza.ui.phonecool.PlayPhoneCoolingActivity
import com.xw.callshow.draroza.ui.phonecool.PlayPhoneCoolingFragment
import com.xw.callshow.draroza.util.PlayMmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneCoolingTest {
    /**
     * The cast fails if the manifest's application class is not PlayMyApplication.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PlayMyApplication

    @Before
    fun battery() {
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365).putExtra(BatteryManager.EXTRA_LEVEL, 50)
            .putExtra(BatteryManager.EXTRA_SCALE, 100))
        // Delivers the broadcast before any test body runs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fragmentShowsBatteryTemperatureAndOpensTheScan() {
        val fragment = PlayPhoneCoolingFragment()
        val host = hostFragment(fragment).get()
        assertEquals("36", fragment.requireView().findViewById<TextView>(R.id.tv_temp_one).text.toString())
        fragment.requireView().findViewById<TextView>(R.id.tv_to_cooling).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlayPhoneCoolingActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun theStickyBatteryStateReachesTheConnectEvent() {
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // The model is created after the broadcast and receives it when it registers; the idle
        // below lets that delivery run.
        val model = PlayBatteryViewModel(app)
        shadowOf(Looper.getMainLooper()).idle()
        val event = model.batteryConnectEventMutableLiveData.value!!
        // With scale 100, level 80 gives percent 80, and 365 gives the "36" string.
        assertEquals(listOf<Any?>(true, 80, "36"), listOf(event.isConnected, event.percent, event.batteryTem))
        // Called directly, since no ViewModelStore owns this model to clear it.
        model.onCleared()
    }

    @Test
    fun fullScanStoresTheTimeAndEndsOnTheResultScreen() {
        // A stored time of 0 means no recent cooling, so the full scan runs.
        PlayMmkvUtil.set("start_cooling_time", 0L)
        val scan = Robolectric.buildActivity(PlayPhoneCoolingActivity::class.java).setup().get()
        // Seventeen seconds of looper time lets the whole scan play out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17))
        assertTrue(scan.isFinishing)
        assertEquals(301, shadowOf(scan).resultCode)
        // The scan writes the current time back, so it is within a minute of now.
        assertTrue(System.currentTimeMillis() - PlayMmkvUtil.getLong("start_cooling_time") < 60_000)
        val next = shadowOf(scan).nextStartedActivity
        // Type 1 marks a finished full scan; the shortcut in the next test sends 0.
        assertEquals(1, next.getIntExtra("type", 0))
        val finish = Robolectric.buildActivity(PlayPhoneColingFinshActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The regex accepts either 4 or 5 degrees, so the result screen may show either.
        assertTrue(finish.findViewById<TextView>(R.id.tv_tem).text.matches(Regex("成功降温[45]°C")))
    }

    @Test
    fun recentCoolingSkipsTheScan() {
        // A cooling time of now counts as recent, so within 4 s the scan is skipped and the result
        // screen gets type 0.
        PlayMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
        val scan = Robolectric.buildActivity(PlayPhoneCoolingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(0, shadowOf(scan).nextStartedActivity.getIntExtra("type", -1))
    }
}
