/*
 * Shows a category screen: a row of tabs on top and a two-column, paged grid of videos below,
 * loaded from the VIDEO_URL service. Startup goes from toGetData to an app key (cached or
 * fetched), then to getData for the tabs, which selects the first tab and calls getDataList for
 * its videos. Refresh, load-more and tab clicks all reach getDataList through toRefreshGetData.
 * The current tab, page index and app key are shared fields read by each request, and both request
 * coroutines are cancelled in onDestroy.
 */
package com.xw.callshow.draroza.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.adapter.PlayVideoListAdapter
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.api.VIDEO_URL
import com.xw.callshow.draroza.adapter.PlayVideoSubAdapter
import com.xw.callshow.draroza.bean.PlayMessageWrap
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.bean.PlayVideoSubBean
import com.xw.callshow.draroza.phonecall.VideoListActivity
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayLogUtils
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayObjectUtils
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.UUID
import java.io.IOException

import javax.net.ssl.SSLHandshakeException
import retrofit2.HttpException

import com.sdk.account.CallshowInfroCallback
import com.sdk.account.getAccountInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import app.draroza.feature.main.ads.loadGGIn

class PlayClassifyVideoActivity : BasePlayActivity() {

    /**
     * Id of the tab whose videos are listed, sent as "id". getData sets it to the first tab and a
     * tab click sets it to the clicked one.
     */
    var subId: String? = null
    /**
     * Page index sent as "px". 0 means the response replaces the list, and above 0 it is appended.
     * Load-more raises it, refresh and tab clicks reset it, and a failed non-network load-more
     * lowers it again.
     */
    private var from = 0
    /**
     * Sent as "a" in every request, as an empty string while null. It comes from the MMKV cache or
     * from the account callback.
     */
    private var appkey: String? = null
    private var videoMPSubAdapter: PlayVideoSubAdapter? = null
    private var videoSub: MutableList<PlayVideoSubBean.DataDTO.ColsDTO> = ArrayList()
    private var videoMPListAdapter: PlayVideoListAdapter? = null
    private var videoList: MutableList<PlayVideoListBean.DataDTO> = ArrayList()
    /**
     * Neither scope is bound to the activity's lifecycle, so both jobs are kept only to be
     * cancelled.
     */
    private var columnJob: Job? = null
    private var listJob: Job? = null

    private fun requestAccountInfo() {
        // The callback value is cached under "callshow_appkey", so later starts find it in
        // toGetData and skip this call. A null value is stored as well, and getData still runs,
        // sending "".
        getAccountInfo("wzls", false, callback = object :
            CallshowInfroCallback {
            override fun callshowInfro(value: String?) {
                appkey = value
                PlayMmkvUtil.set("callshow_appkey", value)
                getData()
            }
        })
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_classify_video
    }

    private fun getData() {
        columnJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // The tab request asks for the first page of 20 entries. "tc" is a fresh
                // 32-character hex string per request: a random UUID with its four dashes removed.
                val map: MutableMap<String, Any> = HashMap()
                map["a"] = appkey ?: ""
                map["id"] = "318633"
                map["px"] = 0
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")

                val response =
                    PlayCommonRetrofitClient(VIDEO_URL).service.getVideoSub(
                        map
                    )

                if (response.data?.cols != null) {
                    // The tab row is the top-level columns other than "318629", followed by that
                    // column's own sub-columns. Example: cols A, 318629{B, 美女, C}, D give tabs A,
                    // D, B, C.
                    var topCols = response.data?.cols!!.filter { it.id != "318629" }

                    var subCols = response.data?.cols!!.filter { it.id == "318629" }[0].cols!!

                    videoSub.clear()
                    videoSub.addAll(topCols)
                    // the sub-categories of 318629 follow, without the "美女" one
                    for (sub in subCols) {
                        if (sub.name == "美女") {
                            // minus returns a new list without the first matching element, so
                            // reassigning subCols does not disturb the loop, which keeps iterating
                            // the original list.
                            subCols = subCols - sub
                        }
                    }
                    videoSub.addAll(subCols)


                    // The span count equals the tab count, so every tab sits in a single row. For
                    // example, 4 tabs give spanCount 4.
                    findViewById<RecyclerView>(R.id.rcv_sub).layoutManager =
                        GridLayoutManager(
                            this@PlayClassifyVideoActivity,
                            videoSub.size,
                            GridLayoutManager.VERTICAL,
                            false
                        )
                    videoMPSubAdapter = PlayVideoSubAdapter()
                    findViewById<RecyclerView>(R.id.rcv_sub).adapter =
                        videoMPSubAdapter

                    // The first sub-category is selected by default, from its first page. subId
                    // must be set before getDataList runs, because getDataList reads it with !!.
                    videoSub[0].isSelected = true
                    subId = videoSub[0].id
                    from = 0
                    PlayLogUtils.d("subid " + videoSub[0].id)

                    videoMPSubAdapter?.setNewInstance(videoSub)
                    getDataList()

                    // The tab-click handler runs inside loadGGIn. It moves the selection flag to
                    // the clicked tab and restarts at page 0. It also stops any running load-more
                    // animation, then redraws the tabs so the new selection shows.
                    videoMPSubAdapter?.setOnItemClickListener { adapter, view, position ->
                        loadGGIn {
                            subId = videoSub[position].id

                            videoSub.forEach { it ->
                                it.isSelected = it.id == subId
                            }

                            PlayLogUtils.d("subid click $subId")
                            from = 0
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

                            toRefreshGetData()

                            videoMPSubAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            } catch (e: Exception) {
                // HTTP failures count as network failures here, unlike in getDataList. Any other
                // exception, including the cancellation from onDestroy, is swallowed and leaves
                // the screen unchanged.
                if (e is IOException || e is SSLHandshakeException || e is HttpException) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Loads page `from` of the current tab, 10 items per page. It needs subId to be set and the
     * list adapter to be created in initView.
     */
    fun getDataList() {
        // A request still running for another tab or page is cancelled, so its late answer
        // cannot replace the list.
        listJob?.cancel()
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map: MutableMap<String, Any> = HashMap()
                map["a"] = appkey ?: ""
                map["id"] = subId!!
                map["px"] = from
                map["ps"] = 10
                map["tc"] = UUID.randomUUID().toString().replace("-", "")

                val response =
                    PlayCommonRetrofitClient(VIDEO_URL).service.getVideoList(
                        map
                    )
                // The indicator that is stopped matches how the request was started: refresh for
                // page 0, load-more for later pages.
                if (from == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

                }
                if (response.data == null) return@launch

                // A short page is taken as the last one. Example: 7 items turn load-more off, and
                // 10 keep it on.
                if (response.data?.size!! < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(
                        false
                    )
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(
                        true
                    )
                }

                if (from == 0) {
                    // The response list itself becomes videoList, so later pages are appended to
                    // that same object.
                    videoList = response.data as MutableList<PlayVideoListBean.DataDTO>
                    videoMPListAdapter?.setNewInstance(videoList)
                    findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                } else {
                    videoList.addAll(response.data!!)
                    videoMPListAdapter?.setList(videoList)
                }

                // The listener is set again after every response. It opens VideoListActivity with
                // the whole current list, the tapped position, the tab id and the current page
                // index.
                videoMPListAdapter!!.setOnItemClickListener { adapter, view, position ->
                    VideoListActivity.start(
                        this@PlayClassifyVideoActivity,
                        videoList,
                        position,
                        subId,
                        from
                    )
                }
            } catch (e: Exception) {
                // A request cancelled for a newer one leaves the screen to that one.
                if (!isActive) return@launch
                // The indicators are also stopped on failure. Network failures (timeouts,
                // unreachable host, SSL) switch to the no-network view; other errors leave the
                // current content as it is and give a load-more's page back, so the next
                // load-more asks for it again.
                if (from == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }

                if (e is IOException || e is SSLHandshakeException) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                        View.VISIBLE
                } else if (from > 0) from -= 1
            }
        }
    }

    /**
     * isFromTry is true only for the retry button, so the first load fails silently while a retry
     * shows a toast.
     */
    private fun toGetData(isFromTry: Boolean? = false) {
        // This is the full load, tabs included. The cached app key is read first, and only when it
        // is empty is the account request made, which then calls getData itself.
        if (com.xw.callshow.draroza.util.isInternetAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                View.GONE
            appkey = PlayMmkvUtil.getString("callshow_appkey")
            if (PlayObjectUtils.isEmpty(appkey)) {
                requestAccountInfo()
            } else {
                getData()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                View.VISIBLE

            // When called from initData the default false applies, so the first offline start
            // shows only the no-network view.
            if (isFromTry!!) {
                Toast.makeText(
                    this@PlayClassifyVideoActivity,
                    "请检查网络是否连接!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Reloads only the video list for the current subId and from, without fetching the tabs again.
     * Refresh, load-more and tab clicks all use it.
     */
    fun toRefreshGetData() {
        if (com.xw.callshow.draroza.util.isInternetAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                View.GONE
            getDataList()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                View.VISIBLE
            // Offline, both indicators are stopped so that a pull or load-more spinner does not
            // stay running.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply { finishRefresh(); finishLoadMore() }
        }
    }

    override fun initData() {
        // Starts the first load without a toast.
        toGetData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        PlayStatusBarUtil.setPaddingSmart(
            this,
            findViewById<RelativeLayout>(R.id.rl_classify_top)
        )
        PlayStatusBarUtil.darkMode(this, true)
        PlayMmkvUtil.set("isFirst1", true)
        videoSub.clear()

        // Registration is needed for onEvent to receive messages, and it is undone in onDestroy.
        EventBus.getDefault().register(this)

        // The video grid and its adapter are created here, before any response arrives.
        // getDataList dereferences videoMPListAdapter with !!.
        findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        videoMPListAdapter = PlayVideoListAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter =
            videoMPListAdapter

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        PlayRxUtils.doubleClick(findViewById<TextView>(R.id.tv_try_again), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                // The retry passes true, so a retry while still offline shows the toast.
                toGetData(true)
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadGGIn {
                        // The page index is raised before the request, so getDataList appends the
                        // next page.
                        from += 1
                        toRefreshGetData()
                    }
                }

                // A pull-to-refresh resets to page 0, which replaces the list and scrolls it to
                // the top.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadGGIn {
                        from = 0
                        toRefreshGetData()
                    }
                }
            })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Cancelling here keeps a pending response from touching views after the activity is gone.
        columnJob?.cancel()
        listJob?.cancel()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PlayMessageWrap) {
        // The message "setCallPhone" only redraws the existing list items, without fetching
        // anything. The event is delivered on the main thread.
        if (event.message == "setCallPhone") {
            PlayLogUtils.d("update list " + event.message)
            videoMPListAdapter?.notifyDataSetChanged()
        }
    }
}
