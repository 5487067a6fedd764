/*
 * Shows a two-column grid of videos loaded page by page from a remote API, plus buttons that open
 * other video screens. Loading runs as a chain: toGetData checks connectivity and reads the cached
 * appkey, requestAccountInfo fetches that key when none is cached, getData resolves category ids
 * from the column list, and getDataList then loads page `from` of the hot category.
 * Pull-to-refresh resets `from` to 0, load-more raises it, and both go through toRefreshGetData,
 * which reuses the ids already resolved. The fields appkey, the three category ids, `from` and
 * videoList are shared by all of these steps and by the click handlers. initView registers for
 * EventBus and onDestroyView unregisters it and cancels both request jobs.
 */
package com.xw.callshow.draroza.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.draroza.feature.main.ads.loadGGIn
import com.tbruyelle.rxpermissions2.RxPermissions
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sdk.account.CallshowInfroCallback
import com.sdk.account.getAccountInfo
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.adapter.PlayVideoListAdapter
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.api.VIDEO_URL
import com.xw.callshow.draroza.bean.PlayMessageWrap
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.dialog.PlayPermissionWarningDialog
import com.xw.callshow.draroza.phonecall.LocalVideoListActivity
import com.xw.callshow.draroza.phonecall.VideoListActivity
import com.xw.callshow.draroza.ui.base.BasePlayFragment
import com.xw.callshow.draroza.util.PlayLogUtils
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayObjectUtils
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import com.xw.callshow.draroza.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID
import java.io.IOException
import javax.net.ssl.SSLHandshakeException
import retrofit2.HttpException

/**
 * Desc : 视频列表
 */
class PlayNewHomeFragment : BasePlayFragment() {

    override fun setLayoutResId(): Int = R.layout.fragment_new_home

    /**
     * Created in initView and null before then. Most calls use ?. but the item click listener uses
     * !!.
     */
    var videoMPListAdapter: PlayVideoListAdapter? = null
    /**
     * Holds the rows on screen. A page-0 response replaces it, later pages are appended to it, and
     * the whole list is passed to VideoListActivity on click.
     */
    var videoList = mutableListOf<PlayVideoListBean.DataDTO>()
    /**
     * Sent as "px". Load-more raises it from 0 to 1, 2, and so on, and refresh sets it back to 0,
     * so 0 also selects refresh handling in getDataList.
     */
    var from = 0//第几页
    /**
     * These three ids stay null until getData matches column names. The tab buttons put them into
     * intents even while they are still null.
     */
    var subHotId: String? = null
    var subNewId: String? = null
    var subCoolId: String? = null
    /**
     * Cached in MMKV under "callshow_appkey" and sent as "a", or as an empty string when null.
     */
    var appkey: String? = null

    /**
     * Kept so that onDestroyView can cancel the request. Each call replaces the reference with its
     * newest launch.
     */
    private var columnJob: Job? = null
    private var listJob: Job? = null

    /**
     * Starts the first load. The steps that follow use requireView, so they need the view to
     * exist.
     */
    override fun initData() {
        toGetData()
    }


    /**
     * requestEachCombined emits one combined result, which is granted only when both storage
     * permissions are granted. The local video screen then opens inside loadGGIn. Otherwise the
     * warning dialog is shown.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEachCombined(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { permission ->
            if (permission.granted) {
                requireActivity().loadGGIn{
                    requireActivity().startActivity(Intent(requireActivity(), LocalVideoListActivity::class.java))
                }
            }else{// 权限请求被拒绝
                PlayPermissionWarningDialog(requireActivity()).show()
            }
        }
    }

    /**
     * The callback stores the key both in the field and in MMKV, so later toGetData calls skip
     * this request and go straight to getData.
     */
    private fun requestAccountInfo() {
        getAccountInfo("wzls", false, callback = object : CallshowInfroCallback {
            override fun callshowInfro(s: String) {
                appkey = s
                PlayMmkvUtil.set("callshow_appkey", s)
                getData()
            }
        })
    }

    private fun getData() {
        // Runs in its own Main scope, not tied to the view lifecycle, so onDestroyView cancels it
        // through columnJob. It resolves the category ids that getDataList and the tab buttons read.
        columnJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // Requests page 0 with up to 20 columns. "tc" is a fresh random UUID with its four
                // dashes removed, which leaves 32 hex characters per request.
                val params = HashMap<String, Any?>()
                params["a"] = appkey ?: ""
                params["id"] = "318633"
                params["px"] = 0
                params["ps"] = 20
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val api = PlayCommonRetrofitClient(VIDEO_URL).service
                val videoSubBean = api.getVideoSub(params)
                if (videoSubBean.data?.cols != null) {
                    val cols = videoSubBean.data?.cols!!
                    // Columns other than the one with id "318629" are searched for the names "最新"
                    // and "最热". The column with id "318629" holds its own nested cols, which are
                    // searched for "炫酷".
                    val topCols = cols.filter { it.id != "318629" }
                    val groupCols = cols.filter { it.id == "318629" }
                    // Only the first matching group entry's children are searched.
                    val subCols = groupCols[0].cols!!
                    for (dto in topCols) {
                        if (dto.name == "最新") {
                            subNewId = dto.id
                        } else if (dto.name == "最热") {
                            subHotId = dto.id
                        }
                    }
                    for (dto in subCols) {
                        if (dto.name == "炫酷") {
                            subCoolId = dto.id
                        }
                    }
                    // Called only after the ids are set, because getDataList reads subHotId with
                    // !!. When cols is null, no list load starts.
                    getDataList()
                }
            } catch (e: Exception) {
                // Network failures (timeouts, unreachable host, SSL) and HTTP errors switch to the
                // no-network view. Any other exception is swallowed and the view stays as it is.
                if (e is IOException || e is SSLHandshakeException || e is HttpException) {
                    //没有网络时显示
                    requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    private fun getDataList() {
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any?>()
                params["a"] = appkey ?: ""
                // Needs getData to have set subHotId first. The list always comes from the hot
                // category.
                params["id"] = subHotId!!
                params["px"] = from
                params["ps"] = 10
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val api = PlayCommonRetrofitClient(VIDEO_URL).service
                val videoListBean = api.getVideoList(params)
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                // The indicator is stopped according to the request type: page 0 came from refresh
                // or the first load, and any later page came from load-more.
                if (from == 0) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
                if (videoListBean.data != null) {
                    // A short page is treated as the last one. For example, 7 items on page 3 turn
                    // load-more off, while a full page of 10 turns it back on.
                    if (videoListBean.data!!.size < 10) {
                        refreshLayout?.setEnableLoadMore(false)//是否允许加载更多
                    } else {
                        refreshLayout?.setEnableLoadMore(true)//是否允许加载更多
                    }

                    if (from == 0) {
                        // The response list is used directly as the new backing list and shuffled,
                        // so each refresh shows a new order. The grid then scrolls to the top.
                        videoList = videoListBean.data as MutableList<PlayVideoListBean.DataDTO>
                        videoList.shuffle()
                        videoMPListAdapter?.setNewInstance(videoList)
                        requireView().findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                    } else {
                        // The whole list is shuffled after appending, so rows from earlier pages
                        // move as well. setList then replaces the adapter's data.
                        videoList.addAll(videoListBean.data!!)//添加数据到原数据集合
                        videoList.shuffle()
                        videoMPListAdapter?.setList(videoList)
                    }

                    // Set again after every successful load. The click passes the full list, the
                    // tapped position, the hot id and the current page.
                    videoMPListAdapter!!.setOnItemClickListener { adapter, view, position ->
                        VideoListActivity.start(requireActivity(), videoList, position, subHotId, from)
                    }
                }
            } catch (e: Exception) {
                // The indicator is stopped on failure too, so a failed request does not leave the
                // spinner running. A failed load-more that leaves the list on screen gives its page
                // back, so the next load-more asks for it again; the no-network view's retry asks
                // for that page itself.
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                if (from == 0) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
                if (e is IOException || e is SSLHandshakeException) {
                    //没有网络时显示
                    requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                        View.VISIBLE
                } else if (from > 0) from--
            }
        }
    }

    /**
     * isFromTry is true only from the retry button, so only a manual retry while offline shows the
     * toast. The first load fails silently into the no-network view.
     */
    private fun toGetData(isFromTry: Boolean? = false) {
        if (isInternetAvailable()) {
            //有网络时显示
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            appkey = PlayMmkvUtil.getString("callshow_appkey")
            if (PlayObjectUtils.isEmpty(appkey)) {
                requestAccountInfo()
            } else {
                getData()
            }
        } else {
            //没有网络时显示
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isFromTry!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Skips the account and column steps and reuses the ids from an earlier getData. Callers
     * change `from` before calling this.
     */
    fun toRefreshGetData() {
        if (isInternetAvailable()) {
            //有网络时显示
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getDataList()
        } else {
            //没有网络时显示
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            // While offline no request runs, so both indicators are stopped here to keep the
            // spinner from hanging.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply { finishRefresh(); finishLoadMore() }
        }
    }


    override fun initView() {
        //使标题栏避开状态栏
        PlayStatusBarUtil.setPaddingSmart(
            requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_callvideo_top)
        )

        // Sets "isFirst1" to true in MMKV every time this view is created.
        PlayMmkvUtil.set("isFirst1", true)
        // Paired with the unregister in onDestroyView, so onEvent only reaches a live view.
        EventBus.getDefault().register(this);
        // Two columns in a vertical grid.
        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(requireContext(), 2, LinearLayoutManager.VERTICAL, false)

        videoMPListAdapter = PlayVideoListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter = videoMPListAdapter

        //重新加载
        PlayRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : PlayRxUtils.OnEvent {
                override fun onEventClick() {
                    // Passes true so that a failed retry while offline shows a toast.
                    toGetData(true)
                }
            })

        //点击查看本地视频
        PlayRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_local_video), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })

        //点击最新
        PlayRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_new), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    // Each category button opens PlayItemVideoActivity with a "subid" and a
                    // display "name". The id is null if getData has not finished.
                    val intent = Intent(requireContext(), PlayItemVideoActivity::class.java)
                    intent.putExtra("subid", subNewId)
                    intent.putExtra("name", "最新")
                    startActivity(intent)
                }
            }
        })

        //点击最热
        PlayRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_hot), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    val intent = Intent(requireContext(), PlayItemVideoActivity::class.java)
                    intent.putExtra("subid", subHotId)
                    intent.putExtra("name", "最热")
                    startActivity(intent)
                }
            }
        })

        //点击炫酷
        PlayRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_cool), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    val intent = Intent(requireContext(), PlayItemVideoActivity::class.java)
                    intent.putExtra("subid", subCoolId)
                    intent.putExtra("name", "炫酷")
                    startActivity(intent)
                }
            }
        })

        //点击精品推荐
        PlayRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_recommend_video), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    val intent = Intent(requireContext(), PlayItemVideoActivity::class.java)
                    // Reuses the hot category id under a different title.
                    intent.putExtra("subid", subHotId)
                    intent.putExtra("name", "精品推荐")
                    startActivity(intent)
                }
            }
        })

        //点击分类视频
        PlayRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_classify), object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    // Opens the category screen without extras.
                    requireActivity().startActivity(Intent(requireActivity(), PlayClassifyVideoActivity::class.java))
                }
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requireActivity().loadGGIn {
                    // The page is raised inside the loadGGIn block before the request. On a
                    // failure that leaves the list on screen, getDataList lowers it back.
                    from++
                    toRefreshGetData()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                requireActivity().loadGGIn {
                    // Resetting to 0 makes getDataList replace the list and scroll to the top, not
                    // append.
                    from = 0
                    toRefreshGetData()
                }
            }

        })
    }

    /**
     * 设置来电视频后刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PlayMessageWrap) {
        // Only the "setCallPhone" message is handled. It rebinds the existing rows from the same
        // list without a network request.
        if (event.message == "setCallPhone") {
            PlayLogUtils.d("update list ${event.message}")
            videoMPListAdapter?.notifyDataSetChanged()
        }
    }


    override fun onDestroyView() {
        // Unregisters and cancels both jobs before super tears down the view, so no pending
        // response calls requireView after that.
        EventBus.getDefault().unregister(this)
        columnJob?.cancel()
        listJob?.cancel()
        super.onDestroyView()
    }

}
