/*
 * Robolectric tests for the mine tab and the screens it opens: row navigation, call history,
 * feedback, update check, cache clearing, account deletion, about and contact. ServerRule provides
 * the StandInServer that the feedback and version checks talk to. Work that finishes off the main
 * thread is awaited with waitFor, which mixes real sleeps with looper idling; everything else
 * needs only idle.
 */
package com.xw.callshow.draroza.ui

import com.xw.callshow.draroza.hostFragment
import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.draroza.feature.main.ads.AppConfig
import com.showring.lib.core.download.DownloadManager
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ServerRule
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.dialog.PlayFxVersionDialog
import com.xw.callshow.draroza.phonecall.LocalVideoListActivity
import com.xw.callshow.draroza.phonecall.VideoListActivity
import com.xw.callshow.draroza.standin.StandInServer
import com.xw.callshow.draroza.ui.mine.*
import com.xw.callshow.draroza.ui.web.PlayUserActivity
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayShowResultUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @get:Rule
    val serverRule = ServerRule()

    /**
     * Runs every main-looper task that is due now, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks the condition before each sleep, for at most 200 tries (about 5 s). On timeout it
     * returns quietly, so the failure shows up in the next assertion.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) { if (done()) return; Thread.sleep(25); idle() }
    }

    @Test
    fun eachRowOpensItsScreen() {
        // Storage permissions are granted first, because the test expects every row, the
        // local-video one included, to start its screen directly on click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val fragment = PlayMineFragment()
        val host = hostFragment(fragment).get()
        // rl_xy and rl_ys both lead to PlayUserActivity; as separate keys, both are checked.
        mapOf(R.id.rl_call_show to PlayCallHistoryActivity::class.java, R.id.rl_set_local to LocalVideoListActivity::class.java,
            R.id.rl_setting to PlayProtectActivity::class.java, R.id.rl_xy to PlayUserActivity::class.java,
            R.id.rl_ys to PlayUserActivity::class.java, R.id.rl_gywm to PlayAboutUsActivity::class.java,
            R.id.rl_lxkf_mine to PlayContactActivity::class.java, R.id.rl_yjfk_mine to PlayFeedbackActivity::class.java
        ).forEach { (row, screen) ->
            fragment.requireView().findViewById<View>(row).performClick()
            idle()
            // nextStartedActivity removes the intent from the queue, so the null check below
            // proves each click started exactly one activity.
            assertEquals(screen.name, shadowOf(host).nextStartedActivity.component!!.className)
            assertEquals(null, shadowOf(host).nextStartedActivity)
        }
    }

    @Test
    fun historyListsNewestFirstOpensAndDeletes() {
        // v1 to v3 are inserted in order, so newest first puts v3 at position 0.
        val items = (1..3).map { n -> PlayVideoListBean.DataDTO().apply { id = "v$n"; nm = "视频$n"; url = "http://h/v$n.mp4" } }
        items.forEach { PlayShowResultUtils.insertHistory(it) }
        PlayMmkvUtil.set("CallPhoneVideo", DownloadManager.fileName("http://h/v3.mp4"))
        val screen = Robolectric.buildActivity(PlayCallHistoryActivity::class.java).setup().get()
        val rv = screen.findViewById<RecyclerView>(R.id.rcv_call_history)
        // Used again after edit mode changes the rows, so the holders are rebound and their
        // checkboxes can be read.
        val lay = { rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); rv.layout(0, 0, 1080, 1920) }
        lay()
        val cell = { p: Int -> rv.findViewHolderForAdapterPosition(p)!!.itemView }
        assertEquals("视频3", cell(0).findViewById<TextView>(R.id.tv_msg).text)
        // Position 1 holds v2; clicking a row outside edit mode opens VideoListActivity.
        cell(1).performClick()
        assertEquals(VideoListActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        val edit = screen.findViewById<TextView>(R.id.tv_edit)
        edit.performClick()
        lay()
        val box = cell(0).findViewById<CheckBox>(R.id.cb_select)
        assertEquals(View.VISIBLE, box.visibility)
        // In edit mode, tv_edit stays disabled until a row is checked. Once one is, a second click
        // on it opens the delete confirmation.
        assertFalse(edit.isEnabled)
        box.performClick()
        assertTrue(edit.isEnabled)
        edit.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        idle()
        // Only v3, the checked row at position 0, is removed.
        assertEquals(listOf("v1", "v2"), PlayShowResultUtils.getHistoryList().map { it.id })
        assertEquals("", PlayMmkvUtil.getString("CallPhoneVideo"))
    }

    @Test
    fun feedbackReachesTheServerAndAShortNumberIsRefused() {
        // Earlier submissions are cleared so single() below sees only this one.
        StandInServer.clearFeedback()
        val screen = Robolectric.buildActivity(PlayFeedbackActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_idea).setText("希望增加更多视频")
        screen.findViewById<EditText>(R.id.et_phone).setText("1380013800")
        screen.findViewById<View>(R.id.tv_commit).performClick()
        idle()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        // Picking rb_gz is what sends feedbackType 3 in the request body.
        screen.findViewById<View>(R.id.rb_gz).performClick()
        screen.findViewById<View>(R.id.tv_commit).performClick()
        // The submit completes off the main thread; the screen finishes once it succeeds.
        waitFor { screen.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // single() fails if the server received no feedback or more than one.
        val sent = StandInServer.feedbackReceived().single()
        assertTrue(sent.contains("希望增加更多视频") && sent.contains("\"feedbackType\":3"))
    }

    /**
     * Serves the given version, opens the settings screen and taps update. It then waits for
     * either outcome: a dialog for a newer version, or a toast otherwise.
     */
    private fun checkUpdate(version: String): PlayProtectActivity {
        StandInServer.setVersion(version)
        val screen = Robolectric.buildActivity(PlayProtectActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.rl_update).performClick()
        waitFor { ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null }
        return screen
    }

    @Test
    fun updateCheckOffersANewerVersion() {
        checkUpdate("1.0.1")
        val dialog = ShadowDialog.getLatestDialog() as PlayFxVersionDialog
        assertEquals("发现新版本 V1.0.1", dialog.findViewById<TextView>(R.id.tv_version_title).text)
    }

    @Test
    fun updateCheckWithTheSameVersion() {
        checkUpdate("1.0.0")
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearCacheEmptiesTheCache() {
        val app = RuntimeEnvironment.getApplication()
        // A 4096-byte file makes the cache non-empty before clearing; afterwards the label reads
        // 0.00B and the file is gone.
        File(app.cacheDir, "junk.bin").writeBytes(ByteArray(4096))
        val screen = Robolectric.buildActivity(PlayProtectActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.rl_sz_qchc).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("0.00B", screen.findViewById<TextView>(R.id.iv_sz_qchc).text)
        assertFalse(File(app.cacheDir, "junk.bin").exists())
    }

    @Test
    fun deleteAccountWipesConsentAndHistory() {
        AppConfig.agreementStatus = true
        PlayShowResultUtils.insertHistory(PlayVideoListBean.DataDTO().apply { id = "v1"; url = "http://h/v1.mp4" })
        val screen = Robolectric.buildActivity(PlayProtectActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.rl_delete).performClick()
        // Deleting the account takes two confirmations, each on the newest dialog's tv_sure.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Four seconds of looper time covers the three-second delay announced by the toast, after
        // which consent and history are wiped and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(AppConfig.agreementStatus)
        assertTrue(PlayShowResultUtils.getHistoryList().isEmpty())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionAndContactCopiesTheNumber() {
        val about = Robolectric.buildActivity(PlayAboutUsActivity::class.java).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text)
        val contact = Robolectric.buildActivity(PlayContactActivity::class.java).setup().get()
        contact.findViewById<View>(R.id.qqfz).performClick()
        val clip = contact.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!
        // The copy button must put exactly this number into the first clip item.
        assertEquals("123456789", clip.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
