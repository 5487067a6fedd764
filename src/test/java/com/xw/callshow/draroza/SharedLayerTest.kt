/*
 * Exercises the network, repository and storage helpers directly, with no screens. The Retrofit
 * service is called against the server that ServerRule starts, repositories are checked for how
 * they map results to Success or Error, and the history and activity-stack helpers are driven
 * through their persistent state. StandInServer's static hooks set the reported version and
 * collect feedback bodies, so tests that use them set or reset them first.
 */
package com.xw.callshow.draroza

import app.draroza.feature.main.repository.MainDataSource
import app.draroza.feature.main.repository.PlayMainRepository
import com.app.callshow.playalong.repository.FeedbackRemoteDataSource
import com.app.callshow.playalong.repository.FeedbackRepository
import com.showring.lib.core.download.DownloadManager
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.bean.PlayFeedbackBean
import com.xw.callshow.draroza.bean.PlayResultData
import com.xw.callshow.draroza.bean.PlayUpdateRequest
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.standin.StandInServer
import com.xw.callshow.draroza.ui.web.PlayH5Activity
import com.xw.callshow.draroza.util.ActivityUtil
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayShowResultUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedLayerTest {
    @get:Rule
    val serverRule = ServerRule()

    /**
     * A getter, so every access builds a new PlayCommonRetrofitClient(2) instead of keeping one.
     */
    private val video get() = PlayCommonRetrofitClient(2).service

    @Test
    fun columnTreeAndSecondPageOfAList() = runBlocking {
        // The column tree is nested: each top-level column can hold child columns, and the 318629
        // column's children must include a named tab.
        val cols = video.getVideoSub(mapOf("a" to "", "id" to "318633", "px" to 0, "ps" to 20))!!.data!!.cols!!
        val hot = cols.first { it.name == "最热" }
        assertTrue(cols.first { it.id == "318629" }.cols!!.any { it.name == "炫酷" })
        // px is the page index and ps the page size, so px 0 and 1 with ps 10 must return two
        // disjoint pages of ten.
        val page = { px: Int -> runBlocking { video.getVideoList(mapOf("a" to "", "id" to hot.id, "px" to px, "ps" to 10)).data!! } }
        val first = page(0)
        val second = page(1)
        assertEquals(10, second.size)
        assertTrue(second.none { s -> first.any { it.id == s.id } })
        // Video URLs point back at the same server, so downloads in other tests are served by it
        // too.
        assertTrue(second[0].url!!.startsWith(serverRule.server.baseUrl()))
    }

    @Test
    fun phoneNumberLookup() = runBlocking {
        // A known number returns code 0 and a province; an unknown one still returns a body, with
        // null data.
        val known = PlayCommonRetrofitClient(3).service.getPhoneAddress(mapOf("number" to "13800138000"))
        assertEquals(0, known.code)
        assertTrue(known.data!!.province!!.isNotEmpty())
        val unknown = PlayCommonRetrofitClient(3).service.getPhoneAddress(mapOf("number" to "00000"))
        assertNull(unknown.data)
    }

    @Test
    fun updateCheckThroughRepository() = runBlocking {
        val repo = PlayMainRepository(MainDataSource())
        // The version set here comes back inside configValue. A request that sets only appSource
        // maps to PlayResultData.Error.
        StandInServer.setVersion("9.9.9")
        val ok = repo.getUpdate(PlayUpdateRequest().apply { appSource = "wzls"; configKey = "version_message_info"; channelName = "official" })
        assertTrue((ok as PlayResultData.Success).data.configValue!!.contains("9.9.9"))
        val refused = repo.getUpdate(PlayUpdateRequest().apply { appSource = "wzls" })
        assertTrue(refused is PlayResultData.Error)
    }

    @Test
    fun feedbackThroughRepository() = runBlocking {
        val repo = FeedbackRepository(FeedbackRemoteDataSource())
        // Feedback bodies pile up on the server from test to test, so they are cleared before
        // exactly one is expected.
        StandInServer.clearFeedback()
        val sent = repo.feedback(PlayFeedbackBean().apply { appSource = "wzls"; content = "很好用"; contactInformation = "13800138000" })
        assertEquals("提交成功", (sent as PlayResultData.Success).data)
        assertTrue(StandInServer.feedbackReceived().single().contains("很好用"))
        // Empty content with no appSource must come back as Error.
        assertTrue(repo.feedback(PlayFeedbackBean().apply { content = "" }) is PlayResultData.Error)
    }

    @Test
    fun historyInsertAndClearKeepsOnlyTheCurrentVideo() {
        val items = (1..3).map { n -> PlayVideoListBean.DataDTO().apply { id = "v$n"; url = "http://h/v$n.mp4" } }
        items.forEach { PlayShowResultUtils.insertHistory(it) }
        assertEquals(listOf("v1", "v2", "v3"), PlayShowResultUtils.getHistoryList().map { it.id })
        // clearHistory keeps only the entry whose download path equals CallPhoneVideo: with v2's
        // path set, only v2 remains, and with an empty value nothing remains.
        PlayMmkvUtil.set("CallPhoneVideo", DownloadManager.fileName("http://h/v2.mp4"))
        PlayShowResultUtils.clearHistory()
        assertEquals(listOf("v2"), PlayShowResultUtils.getHistoryList().map { it.id })
        PlayMmkvUtil.set("CallPhoneVideo", "")
        PlayShowResultUtils.clearHistory()
        assertTrue(PlayShowResultUtils.getHistoryList().isEmpty())
    }

    @Test
    fun activityStack() {
        val util = ActivityUtil.getInstance()
        // ActivityUtil is a process-wide singleton, so it is emptied first to drop activities left
        // by earlier tests.
        util.popAllActivity()
        val first = Robolectric.buildActivity(PlayH5Activity::class.java).setup()
        val second = Robolectric.buildActivity(PlayH5Activity::class.java).setup()
        // getActivity returns the latest tracked instance of the class; destroying it brings the
        // earlier one back.
        assertSame(second.get(), util.getActivity(PlayH5Activity::class.java))
        second.destroy()
        assertSame(first.get(), util.getActivity(PlayH5Activity::class.java))
        // popAllActivity finishes every tracked activity and empties the stack.
        util.popAllActivity()
        assertTrue(first.get().isFinishing)
        assertNull(util.getActivity(PlayH5Activity::class.java))
    }
}
