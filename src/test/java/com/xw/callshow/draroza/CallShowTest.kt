/*
 * Runs the call-show screens end to end under Robolectric against the server that ServerRule
 * starts: the home feed, the category tabs, the video pager and the local video picker. Tests
 * steer responses by rewriting the play.host property between requests, pointing it at an
 * unreachable port, a path with no data or a socket that holds its reply, and then poll the main
 * looper until the UI settles. The list reaches the pager through static fields on
 * VideoListActivity. The PlayMmkvUtil keys CallPhoneVideo and CallShowRing record what was set, so
 * assertions read them back after each action.
 */
package com.xw.callshow.draroza

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.Settings
import com.squareup.picasso.PicassoProvider
import org.junit.Before
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.media.MediaFormat
import android.os.Looper
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.showring.lib.core.download.DownloadManager
import com.xw.callshow.draroza.adapter.PlayVideoListAdapter
import com.xw.callshow.draroza.adapter.PlayVideoSubAdapter
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.bean.PlayMessageWrap
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.phonecall.LocalVideoListActivity
import com.xw.callshow.draroza.phonecall.VideoListActivity
import com.xw.callshow.draroza.ui.home.PlayClassifyVideoActivity
import com.xw.callshow.draroza.ui.home.PlayItemVideoActivity
import com.xw.callshow.draroza.ui.home.PlayNewHomeFragment
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayShowResultUtils
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaStore
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.ServerSocket

/**
 * Checks up to 200 times, 25 ms apart, which is about five seconds, and idles the paused main
 * looper between checks so that results posted from background threads get delivered. One last
 * check then fails with the timeout message.
 */
fun poll(cond: () -> Boolean) {
    repeat(200) { if (cond()) return; Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() }
    assertTrue("timed out", cond())
}

/**
 * Forces an exact 1080x1920 measure and layout, so view holders exist for lookup even when no
 * frame has been drawn.
 */
fun RecyclerView.lay(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return this
}

/**
 * Fails with a null-pointer error when the position is not laid out inside that window.
 */
fun RecyclerView.row(pos: Int): View = lay().findViewHolderForAdapterPosition(pos)!!.itemView

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class CallShowTest {
    @get:Rule
    val serverRule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    // Makes this app the default dialer; without it the pager asks for the dialer role, as the
    // no-role test shows.
    private fun beDialer() = shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)

    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    // Fetches page 0 of ten items for column 318631 straight from the service, mutable because
    // openPager takes a MutableList.
    private fun hotList() = runBlocking {
        PlayCommonRetrofitClient(2).service.getVideoList(mapOf("a" to "", "id" to "318631", "px" to 0, "ps" to 10)).data!!.toMutableList()
    }

    /** What a real decoder would find in the downloaded file: one AAC track. */
    private fun withAudio(url: String?) = ShadowMediaExtractor.addTrack(DataSource.toDataSource(DownloadManager.fileName(url)),
        MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2).apply { setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096) }, ByteArray(64))

    // VideoListActivity reads its input from static fields, so all four are assigned before the
    // activity is built. The returned View is row 0 of its pager list, the page whose buttons the
    // tests press.
    private fun openPager(list: MutableList<PlayVideoListBean.DataDTO>): Pair<VideoListActivity, View> {
        VideoListActivity.startPosition = 0; VideoListActivity.videoList = list; VideoListActivity.videoId = "318631"; VideoListActivity.page = 0
        val act = Robolectric.buildActivity(VideoListActivity::class.java).setup().get()
        return act to act.findViewById<RecyclerView>(R.id.rcv_video_list).row(0)
    }

    // Picasso sets itself up from its content provider, which Robolectric does not register on its
    // own, so it is registered before every test.
    @Before
    fun picasso() { Robolectric.setupContentProvider(PicassoProvider::class.java) }

    // Throws at once if no dialog has been shown yet.
    private fun latestDialog() = ShadowDialog.getLatestDialog()!!

    @Test
    fun homeFeedShowsTheHotListLoadsTheNextPageAndTicksTheCallShow() {
        beDialer()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val home = PlayNewHomeFragment()
        // commitNow creates the fragment's view synchronously, so requireView works on the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        val rv = home.requireView().findViewById<RecyclerView>(R.id.rcv_video)
        // A lambda rather than a value, because the adapter's data may be a different list after
        // each load.
        val shown = { (rv.adapter as PlayVideoListAdapter).data }
        // The hot column starts at v201, so page one is v201 to v210 and load-more adds v211 to
        // v220. Sets are compared because order is not asserted.
        poll { shown().size == 10 }
        assertEquals((201..210).map { "v$it" }.toSet(), shown().map { it.id }.toSet())
        assertEquals(shown()[0].nm, rv.row(0).text(R.id.tv_msg))

        home.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).loadMore()
        poll { shown().size == 20 }
        assertEquals((201..220).map { "v$it" }.toSet(), shown().map { it.id }.toSet())

        // Storing the download path of row 1's URL and posting setCallPhone makes the feed recheck
        // which row is the current call show, so only row 1 shows iv_select.
        PlayMmkvUtil.set("CallPhoneVideo", DownloadManager.fileName(shown()[1].url))
        EventBus.getDefault().post(PlayMessageWrap.getInstance("setCallPhone"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, rv.row(1).findViewById<View>(R.id.iv_select).visibility)
        assertTrue(rv.row(0).findViewById<View>(R.id.iv_select).visibility != View.VISIBLE)

        // Tapping row 3 hands the adapter's own list and the position to the pager; assertSame
        // checks that it is the same list object, not a copy.
        rv.row(3).performClick()
        assertEquals(VideoListActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertSame(shown(), VideoListActivity.videoList)
        assertEquals(3, VideoListActivity.startPosition)
    }

    @Test
    fun aFixedListAndTheLocalVideosOpenFromTheHome() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val home = PlayNewHomeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        poll { (home.requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter?.itemCount ?: 0) > 0 }
        home.requireView().findViewById<View>(R.id.iv_cool).performClick()
        // Replays the intent the home started into a real PlayItemVideoActivity, so its title and
        // fixed list come from the extras the home passed.
        val list = Robolectric.buildActivity(PlayItemVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("炫酷", list.window.decorView.text(R.id.tv_title))
        val videos = list.findViewById<RecyclerView>(R.id.rcv_video)
        poll { (videos.adapter?.itemCount ?: 0) > 0 }
        // The fixed list holds exactly four videos, v401 to v404.
        assertEquals(setOf("v401", "v402", "v403", "v404"), (videos.adapter as PlayVideoListAdapter).data.map { it.id }.toSet())
        // With storage permission granted, the local videos entry starts LocalVideoListActivity;
        // the null that follows proves no other activity was started.
        grantStorage()
        home.requireView().findViewById<View>(R.id.tv_local_video).performClick()
        assertEquals(LocalVideoListActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    @Test
    fun categoryScreenListsTheTabsAndATabsVideos() {
        val act = Robolectric.buildActivity(PlayClassifyVideoActivity::class.java).setup().get()
        val tabs = act.findViewById<RecyclerView>(R.id.rcv_sub)
        val videos = act.findViewById<RecyclerView>(R.id.rcv_video)
        // The first tab has six videos in the server data, which makes a count of 6 the sign that
        // loading has finished.
        poll { (videos.adapter?.itemCount ?: 0) == 6 }
        assertEquals(listOf("最新", "最热", "精品推荐", "炫酷", "风景", "动漫"), (tabs.adapter as PlayVideoSubAdapter).data.map { it.name })
        // Tapping tab 3 must swap in its four videos and mark that tab as selected.
        tabs.row(3).performClick()
        poll { (videos.adapter as PlayVideoListAdapter).data.map { it.id } == listOf("v401", "v402", "v403", "v404") }
        // The selected tab shows its name in tv_select, and the other tabs show empty text.
        assertEquals("炫酷", tabs.row(3).text(R.id.tv_select))
        assertEquals("", tabs.row(0).text(R.id.tv_select))
    }

    @Test
    fun aFailedLoadShowsTheNoNetworkViewAndRetryKeepsOneSetOfTabs() {
        val act = Robolectric.buildActivity(PlayClassifyVideoActivity::class.java).setup().get()
        val tabs = act.findViewById<RecyclerView>(R.id.rcv_sub)
        poll { (act.findViewById<RecyclerView>(R.id.rcv_video).adapter?.itemCount ?: 0) == 6 }
        // Nothing listens on port 1, so tab 1's request fails to connect and the no-network view
        // appears.
        System.setProperty("play.host", "http://127.0.0.1:1/")
        tabs.row(1).performClick()
        poll { act.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        System.setProperty("play.host", serverRule.server.baseUrl())
        // shown keeps a reference to the tab list. Retry refills it, so a new last item marks the
        // reload, and a size still at 6 proves the tabs were not added twice.
        val shown = (tabs.adapter as PlayVideoSubAdapter).data
        val last = shown.last()
        act.findViewById<View>(R.id.tv_try_again).performClick()
        poll { shown.last() !== last }
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(6, shown.size)
    }

    @Test
    fun settingAVideoAsCallShowStoresItsFileRingAndHistory() {
        grantStorage(); beDialer()
        val list = hotList()
        val v = list[0]
        // Registers an audio track for the path the download will be saved to, so that audio
        // extraction finds one. Without it the flow fails, as in the no-audio test.
        withAudio(v.url)
        val (_, page) = openPager(list)
        // tv_show reveals the ll_set actions; tv_set then downloads the video, extracts the ring
        // and shows the result dialog.
        page.findViewById<View>(R.id.tv_show).performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_set).visibility)
        page.findViewById<View>(R.id.tv_set).performClick()
        poll { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("尊享奇妙来电", latestDialog().findViewById<TextView>(R.id.tv_status).text)
        latestDialog().findViewById<View>(R.id.tv_i_know).performClick()
        // Once the dialog is confirmed, CallPhoneVideo holds the download path. The saved file
        // matches the served sample in length, CallShowRing points at an existing ring file, the
        // history holds this video and the button text has changed.
        assertEquals(DownloadManager.fileName(v.url), PlayMmkvUtil.getString("CallPhoneVideo"))
        assertEquals(File(serverRule.server.javaClass.getResource("/standin/media/sample.mp4")!!.toURI()).length(), File(DownloadManager.fileName(v.url)).length())
        assertEquals(DownloadManager.ringFileName(v.url), PlayMmkvUtil.getString("CallShowRing"))
        assertTrue(File(DownloadManager.ringFileName(v.url)).exists())
        assertEquals(listOf(v.id), PlayShowResultUtils.getHistoryList().map { it.id })
        assertEquals("已设定", page.text(R.id.tv_show))
    }

    @Test
    fun downloadOnlySavesTheVideoWithoutSettingIt() {
        grantStorage()
        val list = hotList()
        withAudio(list[0].url)
        val (act, page) = openPager(list)
        // This button only downloads: it shows a success toast, leaves a non-empty file and
        // enables ll_back again, while CallPhoneVideo stays empty.
        page.findViewById<View>(R.id.tv_downlaod_video).performClick()
        poll { ShadowToast.getTextOfLatestToast() == "下载成功" }
        assertTrue(File(DownloadManager.fileName(list[0].url)).length() > 0)
        assertTrue(act.findViewById<View>(R.id.ll_back).isEnabled)
        assertEquals("", PlayMmkvUtil.getString("CallPhoneVideo"))
    }

    @Test
    fun aVideoWithoutAnAudioTrackIsReportedAndNotSet() {
        grantStorage(); beDialer()
        // withAudio is not called here, so the video has no audio track. The flow must stop with
        // the failure toast, enable ll_back again and show no dialog.
        val (act, page) = openPager(hotList())
        page.findViewById<View>(R.id.tv_set).performClick()
        poll { ShadowToast.getTextOfLatestToast() == "视频处理失败！" }
        assertTrue(act.findViewById<View>(R.id.ll_back).isEnabled)
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals("", PlayMmkvUtil.getString("CallPhoneVideo"))
    }

    @Test
    fun withoutTheDialerRoleItIsRequestedAndARefusalSetsNothing() {
        grantStorage()
        // v9 is not downloaded in this test; a one-byte file sits at its download path instead.
        val v = PlayVideoListBean.DataDTO().apply { id = "v9"; url = serverRule.server.baseUrl() + "media/v9.mp4" }
        File(DownloadManager.fileName(v.url)).apply { parentFile!!.mkdirs(); writeText("x") }
        // Registers an activity for ACTION_CHANGE_DEFAULT_DIALER so the role request can resolve
        // and be captured as a started-for-result intent.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "RoleRequest" } })
        val (act, page) = openPager(mutableListOf(v))
        page.findViewById<View>(R.id.tv_set).performClick()
        val req = shadowOf(act).nextStartedActivityForResult
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, req.intent.action)
        assertEquals(app.packageName, req.intent.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME))
        // A cancelled role request must show the permission-failure dialog and leave
        // CallPhoneVideo empty.
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_CANCELED, null)
        assertEquals("未开通相应权限，设置失败", latestDialog().findViewById<TextView>(R.id.tv_status).text)
        latestDialog().findViewById<View>(R.id.tv_i_know).performClick()
        assertEquals("", PlayMmkvUtil.getString("CallPhoneVideo"))
    }

    @Test
    fun ringAndLocalVideoActionsAreWired() {
        grantStorage()
        Robolectric.setupContentProvider(AudioRows::class.java, "media")
        val v = PlayVideoListBean.DataDTO().apply { id = "v9"; url = serverRule.server.baseUrl() + "media/v9.mp4" }
        File(DownloadManager.fileName(v.url)).apply { parentFile!!.mkdirs(); writeText("x") }
        val (act, page) = openPager(mutableListOf(v))
        // tv_video_zz starts exactly one activity for a result, the local video picker.
        page.findViewById<View>(R.id.tv_video_zz).performClick()
        assertEquals(LocalVideoListActivity::class.java.name, shadowOf(act).nextStartedActivityForResult.intent.component!!.className)
        assertEquals(null, shadowOf(act).nextStartedActivityForResult)
        // tv_ring_zz sets the system ringtone and CallShowRing and leaves CallPhoneVideo empty.
        page.findViewById<View>(R.id.tv_ring_zz).performClick()
        assertEquals("content://media/internal/audio/media/5", Settings.System.getString(app.contentResolver, Settings.System.RINGTONE))
        latestDialog().findViewById<View>(R.id.tv_i_know).performClick()
        assertEquals(DownloadManager.ringFileName(v.url), PlayMmkvUtil.getString("CallShowRing"))
        assertEquals("", PlayMmkvUtil.getString("CallPhoneVideo"))
    }

    /** The media store as a device has it for ringtones (Robolectric's fake one refuses the wildcard audio type). */
    class AudioRows : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns an empty cursor with only an _id column.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("_id"))
        override fun getType(u: Uri) = "audio/mp4"
        /**
         * Every insert returns the given URI with id 5 appended, whatever values are passed.
         */
        override fun insert(u: Uri, v: ContentValues?) = ContentUris.withAppendedId(u, 5)
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun pickingALocalVideoStoresItAsTheCallShow() {
        beDialer()
        // Thumbnails get a stub bitmap, so the list can show a preview for each inserted video.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // Inserts videos of 10, 20 and 25 seconds. Only two rows appear and row 0 reads 00:20, so
        // the 10-second one is left out, and row 1 is the 25-second video.
        val uris = listOf(10000, 20000, 25000).map { d ->
            app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, "v$d.mp4"); put(MediaStore.Video.Media.MIME_TYPE, "video/mp4"); put(MediaStore.Video.Media.DURATION, d)
            })
        }
        val act = Robolectric.buildActivity(LocalVideoListActivity::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rcv_local_video)
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals("00:20", rv.row(0).text(R.id.tv_msg))
        // Tapping row 1 and confirming stores that video's content URI as CallPhoneVideo, returns
        // RESULT_OK and finishes the picker.
        rv.row(1).performClick()
        latestDialog().findViewById<View>(R.id.tv_i_know).performClick()
        assertEquals(uris[2].toString(), PlayMmkvUtil.getString("CallPhoneVideo"))
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertTrue(act.isFinishing)
    }

    @Test
    fun aServerErrorOnTheHomeColumnsShowsTheRetry() {
        // A path prefix with no data makes the columns request fail with a server error rather
        // than a connection error, and the retry view must still appear.
        System.setProperty("play.host", serverRule.server.baseUrl() + "none/")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val home = PlayNewHomeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        val v = home.requireView()
        poll { v.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        System.setProperty("play.host", serverRule.server.baseUrl())
        v.findViewById<View>(R.id.tv_try_again).performClick()
        poll { (v.findViewById<RecyclerView>(R.id.rcv_video).adapter?.itemCount ?: 0) == 10 }
    }

    @Test
    fun aLateAnswerForAnEarlierTabDoesNotReplaceTheList() {
        val act = Robolectric.buildActivity(PlayClassifyVideoActivity::class.java).setup().get()
        val tabs = act.findViewById<RecyclerView>(R.id.rcv_sub)
        val shown = { (act.findViewById<RecyclerView>(R.id.rcv_video).adapter as PlayVideoListAdapter).data.map { it.id } }
        poll { shown().size == 6 }
        // A bare ServerSocket accepts the connection and holds back the reply, so tab 1's request
        // stays pending while tab 3 loads from the real server. The late reply carrying v201 must
        // then be ignored.
        ServerSocket(0).use { slow ->
            slow.soTimeout = 5000
            System.setProperty("play.host", "http://127.0.0.1:${slow.localPort}/")
            tabs.row(1).performClick()
            // Idling runs the click handler so the request is sent before accept blocks; soTimeout
            // caps that wait at five seconds.
            shadowOf(Looper.getMainLooper()).idle()
            slow.accept().use { pending ->
                System.setProperty("play.host", serverRule.server.baseUrl())
                tabs.row(3).performClick()
                val cool = listOf("v401", "v402", "v403", "v404")
                poll { shown() == cool }
                val body = """{"data":[{"id":"v201"}]}"""
                // Writing may fail if the client has already dropped the connection. The failure
                // is ignored, because only the list that results matters.
                runCatching { pending.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${body.length}\r\n\r\n$body".toByteArray()) }
                // About half a second of looper turns gives a late response time to arrive before
                // the list is checked.
                repeat(20) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() }
                assertEquals(cool, shown())
            }
        }
    }

    @Test
    fun aFailedLoadMoreOnATabIsAskedForAgainAndRetryStartsTheFirstTab() {
        val base = serverRule.server.baseUrl()
        val act = Robolectric.buildActivity(PlayClassifyVideoActivity::class.java).setup().get()
        val shown = { (act.findViewById<RecyclerView>(R.id.rcv_video).adapter as PlayVideoListAdapter).data.map { it.id } }
        val refresh = act.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        poll { shown().size == 6 }
        val first = shown()
        act.findViewById<RecyclerView>(R.id.rcv_sub).row(1).performClick()
        poll { shown().size == 10 }
        // The first load-more fails on an empty path. The second, against the real host, must ask
        // for the same page again, so tab 1 ends with v201 to v220 and no gap.
        System.setProperty("play.host", base + "none/")
        refresh.loadMore()
        poll { !refresh.isLoading }
        System.setProperty("play.host", base)
        refresh.loadMore()
        poll { !refresh.isLoading }
        assertEquals((201..220).map { "v$it" }, shown())
        // A connection failure on load-more shows the retry view, and retry reloads from the first
        // tab, so the list returns to what was shown at the start.
        System.setProperty("play.host", "http://127.0.0.1:1/")
        refresh.loadMore()
        poll { act.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        System.setProperty("play.host", base)
        act.findViewById<View>(R.id.tv_try_again).performClick()
        poll { shown() == first }
    }
}
