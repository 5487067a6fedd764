/*
 * Shows a two-column grid of videos for the category named by the intent's "subid" extra, loaded
 * ten per page with pull-to-refresh and load-more. Each load goes through toGetData: it checks
 * connectivity, then reads the key from MMKV or fetches it from the account SDK, and only after
 * that getDataList requests the page at index `from`. The `from` field is shared state. Refresh
 * sets it to 0 and load-more raises it before the request, and getDataList reads it to choose
 * between replacing and appending and to pick which indicator to stop. An EventBus message redraws
 * the rows, and onDestroy unregisters and cancels the job held in listJob.
 */
package com.xw.callshow.draroza.ui.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sdk.account.CallshowInfroCallback
import com.sdk.account.getAccountInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.adapter.PlayVideoListAdapter
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.api.VIDEO_URL
import com.xw.callshow.draroza.bean.PlayMessageWrap
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.phonecall.VideoListActivity
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayLogUtils
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayObjectUtils
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import com.xw.callshow.draroza.util.isInternetAvailable
import java.util.UUID
import java.io.IOException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

class PlayItemVideoActivity : BasePlayActivity() {
    var videoMPListAdapter: PlayVideoListAdapter? = null
    /**
     * Backs the adapter and is handed whole to VideoListActivity on a click; after a first-page
     * load it is the response's own list, cast and shuffled in place.
     */
    var videoList = mutableListOf<PlayVideoListBean.DataDTO>()
    /**
     * Zero-based page index sent as "px"; 0 means a first-page load that replaces the list.
     */
    var from = 0
    /**
     * Holds only the most recently launched load; each call to getDataList overwrites it.
     */
    var listJob:Job?=null
    override fun setLayoutId(): Int {
        return R.layout.activity_item_video
    }

    /**
     * Sent as "a" in the request; filled from MMKV in toGetData or from the account callback.
     */
    private var appkey: String? = null
    /**
     * Read with `!!` in getDataList, so a missing extra throws inside its try and lands in the
     * catch.
     */
    private var subId: String? = null
    private var name: String? = ""

    @SuppressLint("UseRequireInsteadOfGet", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        PlayStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_item_top))
        PlayStatusBarUtil.darkMode(this, true)
        EventBus.getDefault().register(this)
        intent.also {
            subId = it.getStringExtra("subid")
            name = it.getStringExtra("name")
        }
        findViewById<TextView>(R.id.tv_title).text = name
        findViewById<RecyclerView>(R.id.rcv_video).let {
            it.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        }
        videoMPListAdapter = PlayVideoListAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = videoMPListAdapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        PlayRxUtils.doubleClick(
            findViewById(R.id.tv_try_again),
            object : PlayRxUtils.OnEvent {
                override fun onEventClick() {
                    // Passing true makes an offline retry also show a toast.
                    toGetData(true)
                }
            })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request, e.g. from 2 becomes 3 and page 3 is asked for; a
                // non-network failure in getDataList sets it back to 2.
                from += 1
                toGetData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 0 makes getDataList replace the list rather than append to it.
                from = 0
                toGetData()
            }
        })
    }

    private fun requestAccountInfo() {
        // The list load waits for this callback, which runs getDataList after storing the key.
        getAccountInfo("wzls", false, callback = object :
            CallshowInfroCallback {
            override fun callshowInfro(key: String?) {
                appkey = key
                PlayMmkvUtil.set("callshow_appkey", key)
                getDataList()
            }
        })
    }

    private fun getDataList() {
        // Runs on the main dispatcher, so the view calls after the request touch the UI directly.
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try
            {
                val map = HashMap<String, Any?>()
                map["a"] = appkey ?: ""
                map["id"] = subId!!
                map["px"] = from
                map["ps"] = 10
                // A fresh 32-character hex value on every request, taken from a UUID with its
                // dashes removed.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response =
                    PlayCommonRetrofitClient(VIDEO_URL).service.getVideoList(map)
                // Stops the matching indicator before the data check, so a response with null data
                // still ends the spinner.
                if (from == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                if (response.data == null) {
                    return@launch
                }
                // A short page is treated as the last one: 7 items turn load-more off, while
                // exactly 10 leave it on, so one more request is needed to find the end.
                if (response.data!!.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                }
                if (from == 0) {
                    // The first page replaces the list, is shuffled, and the grid scrolls back to
                    // the top.
                    videoList = response.data as MutableList<PlayVideoListBean.DataDTO>
                    videoList.shuffle()
                    videoMPListAdapter?.setNewInstance(videoList)
                    findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                } else {
                    // The whole list is shuffled again after appending, so rows already on screen
                    // also move.
                    videoList.addAll(response.data!!)
                    videoList.shuffle()
                    videoMPListAdapter?.setList(videoList)
                }
                // Set again after every successful load; the click opens VideoListActivity with
                // the current list, the position, subId and the page index.
                videoMPListAdapter!!.setOnItemClickListener { _, _, position ->
                    VideoListActivity.start(
                        this@PlayItemVideoActivity,
                        videoList,
                        position,
                        subId,
                        from,
                    )
                }
            } catch (e: Exception) {

                // Ends the same indicator the success path would, whatever the error.
                if (from == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                // Network failures (timeouts, unreachable host, SSL) switch to the no-network
                // view, whose retry asks for the same page; other errors leave the current list
                // visible and give a load-more's page back, so the next load-more asks for it again.
                if (e is IOException||e is SSLHandshakeException) {
                    findViewById<ViewGroup>(R.id.refreshLayout)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                } else if (from > 0) from -= 1
            }
        }
    }

    /**
     * isInitiative is true only from the retry button and only decides whether the offline toast
     * appears.
     */
    private fun toGetData(isInitiative: Boolean = false) {
        if (isInternetAvailable()) {
            findViewById<ViewGroup>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            // The key is cached in MMKV; when it is empty it is fetched through the account SDK,
            // whose callback stores it and then loads the list.
            appkey = PlayMmkvUtil.getString("callshow_appkey")
            if (PlayObjectUtils.isEmpty(appkey)) {
                requestAccountInfo()
            } else {
                getDataList()
            }
        } else {
            findViewById<ViewGroup>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            // Both indicators are stopped because this path may follow either a refresh or a
            // load-more.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply { finishRefresh(); finishLoadMore() }
            if (isInitiative)
                Toast.makeText(this@PlayItemVideoActivity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initData() {
        // The first load runs with from still at 0.
        toGetData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Cancelling the stored job stops a pending load from touching views after destruction.
        listJob?.cancel()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PlayMessageWrap) {
        // Only this message string triggers a redraw of every row; no new data is fetched.
        if (event.message == "setCallPhone") {
            //有人设置了来电
            PlayLogUtils.d("update list " + event.message)
            videoMPListAdapter?.notifyDataSetChanged()
        }
    }
}
