/*
 * Robolectric tests for app start-up and the main screen. launch resolves the manifest's launcher
 * intent, asserts it is SplashActivityZs and sets that activity up. AppConfig.agreementStatus
 * decides whether the agreement dialog appears before the splash starts MainActivity. The
 * remaining tests cover tab switching, recreation and the double back press on MainActivity. run
 * only advances time in 100 ms steps, with short real sleeps so other threads can post back.
 */
package com.xw.callshow.draroza.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.draroza.feature.main.ads.AppConfig
import com.squareup.picasso.PicassoProvider
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ServerRule
import com.xw.callshow.draroza.account.PlayAccountFragment
import com.xw.callshow.draroza.ui.home.PlayNewHomeFragment
import com.xw.callshow.draroza.ui.mine.PlayMineFragment
import com.xw.callshow.draroza.ui.phonecool.PlayPhoneCoolingFragment
import com.xw.callshow.draroza.ui.rc.MemorialFragment
import com.xw.callshow.draroza.ui.splash.PlayAgreementDialog
import com.xw.callshow.draroza.ui.splash.SplashActivityZs
import com.xw.callshow.draroza.util.PlayMmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val serverRule = ServerRule()

    @Before
    fun providers() {
        // Registered before each test so that screens loading images find Picasso ready, as a
        // device would provide it before any activity.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private fun run(ms: Long) {
        // Integer division gives the step count: run(3100) takes 31 steps, run(150) one step, and
        // anything under 100 does nothing.
        repeat((ms / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
    }

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivityZs::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivityZs::class.java, intent).setup().get()
    }

    /**
     * Takes the intent off the queue, so asking twice does not return the same intent.
     */
    private fun next(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    @Test
    fun firstLaunchAgreesAndReachesTheFeed() {
        val splash = launch()
        run(500)
        val dialog = ShadowDialog.getLatestDialog() as PlayAgreementDialog
        // The stored agreement link must start with the rule's server base URL.
        assertTrue(PlayMmkvUtil.getString("privacy_agreement").startsWith(serverRule.server.baseUrl()))
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AppConfig.agreementStatus)
        // 3.1 s of looper time is enough for the splash to start MainActivity in every test here.
        run(3100)
        val main = Robolectric.buildActivity(MainActivity::class.java, next(splash)!!).setup().get()
        assertTrue(splash.isFinishing)
        var rows = 0
        // Polls up to 100 times, 100 ms apart, until the feed has rows. Once rows is set,
        // return@repeat skips the remaining rounds.
        repeat(100) {
            if (rows > 0) return@repeat
            run(100)
            rows = main.findViewById<RecyclerView>(R.id.rcv_video)?.adapter?.itemCount ?: 0
        }
        // The feed served in this test fills the list with 10 rows.
        assertEquals(10, rows)
    }

    @Test
    fun laterLaunchSkipsTheDialog() {
        AppConfig.agreementStatus = true
        val splash = launch()
        run(3100)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, next(splash)!!.component!!.className)
    }

    @Test
    fun disagreeingFinishes() {
        val splash = launch()
        // The dialog exists right after setup, with no looper time run first.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        run(3100)
        // Even after the delay, no screen is started once the user has disagreed.
        assertNull(next(splash))
    }

    @Test
    fun leavingTheSplashCancelsTheMainScreen() {
        AppConfig.agreementStatus = true
        val controller = Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        // Destroying the splash before its delay ends must cancel the pending start of the main
        // screen.
        controller.pause().stop().destroy()
        run(3100)
        assertNull(next(controller.get()))
    }

    @Test
    fun eachTabShowsItsFragment() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single fails unless exactly one fragment in framelayout is visible, so tabs must hide,
        // not stack, the others.
        val shown = { main.supportFragmentManager.fragments.single { it.id == R.id.framelayout && !it.isHidden }.javaClass }
        assertEquals(PlayNewHomeFragment::class.java, shown())
        // The list ends on ll_one, so returning to a tab that was already opened is also checked.
        listOf<Pair<Int, Class<out Fragment>>>(R.id.ll_two to MemorialFragment::class.java,
            R.id.ll_three to PlayPhoneCoolingFragment::class.java, R.id.ll_four to PlayAccountFragment::class.java,
            R.id.ll_five to PlayMineFragment::class.java, R.id.ll_one to PlayNewHomeFragment::class.java
        ).forEach { (tab, fragment) ->
            main.findViewById<View>(tab).performClick()
            run(200)
            assertEquals(fragment, shown())
            assertTrue(main.findViewById<View>(tab).isSelected)
        }
    }

    @Test
    fun recreatedMainShowsOnlyTheHomeTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.ll_two).performClick()
        run(200)
        // Recreating after switching to tab two must leave just one home fragment in framelayout,
        // with tab one selected.
        val main = controller.recreate().get()
        run(200)
        assertEquals(listOf(PlayNewHomeFragment::class.java), main.supportFragmentManager.fragments.filter { it.id == R.id.framelayout }.map { it.javaClass })
        assertTrue(main.findViewById<View>(R.id.ll_one).isSelected)
    }

    @Test
    fun twoBackPressesWithinTwoSecondsExit() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // No looper time passes between the presses, so the second one falls inside the two-second
        // window and finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
