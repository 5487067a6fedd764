/*
 * Plays a full-screen, one-item-per-page feed of videos and lets the user make the shown video the
 * call screen or the ringtone. The companion's start stores the list, start index, video id and
 * page in static fields, and initView builds the RecyclerView from that shared list. Each time a
 * scroll settles, the listener moves playback to the snapped row, updates currentVideo and
 * currentHolder, and near the end asks getDataList for the next page. Action buttons set
 * pendingAction, then requestVideoPermission, downloadVideo and afterDownload lead to
 * handlePendingAction, which may open a system screen whose answer comes back in onActivityResult.
 * While a download runs, ll_back is disabled, and that one flag also blocks the back key and
 * vertical scrolling.
 */
package com.xw.callshow.draroza.phonecall

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.adapter.PlayBaseRecAdapter
import com.xw.callshow.draroza.adapter.PlayBaseRecViewHolder
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.api.VIDEO_URL
import com.xw.callshow.draroza.bean.PlayMessageWrap
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.dialog.PlayPermissionWarningDialog
import com.xw.callshow.draroza.dialog.PlaySettingShowDialog
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayLogUtils
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayShowResultUtils
import com.xw.callshow.draroza.util.PlayToastUtils
import com.xw.callshow.draroza.util.isInternetAvailable

import com.showring.lib.core.download.DownloadListener
import com.showring.lib.core.download.DownloadManager
import com.showring.lib.core.download.DownloadTask
import app.draroza.feature.main.ads.loadGGIn
import app.callshow.module.common.util.DialerUtils
import app.callshow.module.common.util.AudioSeparator
import app.feature.common.core.call.RingtoneSetter

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import org.greenrobot.eventbus.EventBus

class VideoListActivity : BasePlayActivity() {

    /**
     * Wraps the companion's videoList itself, so rows that getDataList appends show up after
     * notifyDataSetChanged.
     */
    private lateinit var adapter: ListVideoAdapterMP
    /**
     * The settle listener passes layoutManager to findSnapView, so both this field and
     * layoutManager must be set in initView before any scroll comes to rest.
     */
    private lateinit var snapHelper: PagerSnapHelper
    /**
     * Holds the latest page request only so onDestroy can cancel it; each new request replaces the
     * reference.
     */
    private var loadJob: Deferred<Unit>? = null
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Launch arguments live in static fields rather than Intent extras: start writes them before
     * startActivity and the new activity reads them, so if start is called twice, the later call's
     * values win.
     */
    companion object VideoListLauncher{
        var startPosition = 0
        /**
         * Holds the caller's own list reference, so pages appended by getDataList are also visible
         * to the caller.
         */
        var videoList: MutableList<PlayVideoListBean.DataDTO>? = null
        /**
         * Raised before each page fetch and lowered again if the fetch throws. Being static, it
         * keeps its value after this activity closes until the next start sets it.
         */
        var page = 0
        var videoId: String? = ""
        fun start(context: Context,list: MutableList<PlayVideoListBean.DataDTO>?,startPosition: Int = 0,videoId: String? = "",page:Int = 0) {
            val intent = Intent(context, VideoListActivity::class.java)
            VideoListActivity.startPosition = startPosition
            VideoListActivity.videoList = list
            VideoListActivity.videoId = videoId
            VideoListActivity.page = page
            context.startActivity(intent)
        }
    }

    private var currentVideo: PlayVideoListBean.DataDTO? = null
    private var currentHolder:VideoViewHolderMP? = null
    /**
     * Starts equal to the launch index, so the first settle on the opening item does not release
     * and restart its player.
     */
    private var currentPosition = startPosition
    /**
     * Makes onResume resume playback only after an onPause in this instance, not on the first
     * resume after creation.
     */
    private var wasPaused = false
    /**
     * One of "call", "ring", "video" or "download", set by the tapped button. It is read again
     * after the download and in the success dialog, so the most recent tap decides what a
     * finishing download does.
     */
    private var pendingAction: String? = null
    /**
     * Cleared once a page comes back with fewer than 10 items; nothing here sets it back to true.
     */
    private var hasMore = true

    /**
     * These three codes tell apart the default-dialer, write-settings and local-video results in
     * onActivityResult.
     */
    private val defaultDialerRequestCode = 100
    private val writeSettingsRequestCode = 101
    private val selectVideoRequestCode = 102
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While ll_back is disabled (from download start until it completes, fails, pauses or is
        // cancelled), the back key is consumed by returning true and never reaches the default
        // handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<LinearLayout>(R.id.ll_back).isEnabled) {
                return super.dispatchKeyEvent(event)
            }else{
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Registers the listener that moves playback and current-item state to the snapped row and
     * triggers paging.
     */
    override fun initData() {
        findViewById<RecyclerView>(R.id.rcv_video_list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // Work happens only when a drag or fling comes to rest. snapView!! assumes a
                    // snap target exists, which is the case while rows are attached.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // 找到当前的view
                        val snapView = snapHelper.findSnapView(layoutManager)
                        // 当前索引
                        val position = recyclerView.getChildAdapterPosition(snapView!!)
                        //当前显示的item不是滚动前的item时才切换播放
                        if (currentPosition != position) {
                            //释放播放器资源
                            Jzvd.releaseAllVideos()
                            //获取当前ViewHolder
                            val holder = recyclerView.getChildViewHolder(snapView)
                            //启动播放器
                            if (holder is VideoViewHolderMP) {
                                // Without a network the player is not started, but the holder
                                // still becomes current, so the action buttons refer to it.
                                if (isInternetAvailable()) {
                                    holder.player.startVideo()
                                }else{
                                    Toast.makeText(this@VideoListActivity,"网络连接异常！",Toast.LENGTH_LONG).show()
                                }
                                // The current video is read from the list by adapter position, not
                                // from the holder.
                                currentVideo = videoList?.get(position)
                                currentHolder = holder
                            }
                            // Prefetch point: with 10 items loaded, settling on index 8 loads the
                            // next page. It runs only when the position changed, so settling on
                            // index 8 a second time does not fetch again unless the user first
                            // moves to another item.
                            if (position == videoList!!.size-2){
                                if (hasMore){
                                    page ++
                                    getDataList()
                                }
                            }
                        }
                        (recyclerView.getChildViewHolder(snapView) as? VideoViewHolderMP)?.let { currentHolder = it; currentVideo = videoList?.get(position) }
                        //刷新当前索引
                        currentPosition = position
                    }
                }
            }

            // Left empty: all switching is done on SCROLL_STATE_IDLE, not during movement.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }
        })
    }

    /**
     * Attaches the snap helper, installs the manager and adapter, jumps to the launch index, then
     * wires the back and voice controls and restores the saved mute state.
     */
    override fun initView(savedInstanceState: Bundle?) {
        com.xw.callshow.draroza.util.PlayStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_video_top))
        com.xw.callshow.draroza.util.PlayStatusBarUtil.darkMode(this, false)

        //PagerSnapHelper实现分屏滑动效果
        snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById(R.id.rcv_video_list))
        adapter = ListVideoAdapterMP(videoList)
        // Vertical scrolling follows the enabled state of ll_back, so the feed cannot be swiped
        // during a download and currentVideo stays on the item whose file is being fetched.
        layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return findViewById<LinearLayout>(R.id.ll_back).isEnabled
            }
        }
        findViewById<RecyclerView>(R.id.rcv_video_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rcv_video_list).adapter = adapter
        // scrollToPosition produces no settle event, which is why the opening item's playback is
        // started in onHolder instead of by the scroll listener.
        findViewById<RecyclerView>(R.id.rcv_video_list).scrollToPosition(startPosition)

        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        // The mute toggle needs a network and runs inside loadGGIn. It flips the stored isNoVoice
        // flag and sets the player volume (0 or 1) and the icon to match.
        findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            if (!isInternetAvailable()){
                Toast.makeText(this,"网络连接异常！",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            loadGGIn {
                try {
                    if (PlayMmkvUtil.getBoolean("isNoVoice")) {
                        // If setVolume throws, the empty catch skips the icon and flag updates
                        // below, so the stored state stays as it was.
                        com.xw.callshow.draroza.view.MyVideoPlayer.setVolume(1)
                        findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.video_voice)
                        PlayMmkvUtil.set("isNoVoice", false)
                    } else {
                        com.xw.callshow.draroza.view.MyVideoPlayer.setVolume(0)
                        findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.video_no_voice)
                        PlayMmkvUtil.set("isNoVoice", true)
                    }
                } catch (e: Exception) {
                }
            }
        }
        // Applies the saved mute flag on open so the player volume and icon match what the toggle
        // last stored.
        if (PlayMmkvUtil.getBoolean("isNoVoice")){
            com.xw.callshow.draroza.view.MyVideoPlayer.setVolume(0)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.video_no_voice)
        }else{
            com.xw.callshow.draroza.view.MyVideoPlayer.setVolume(1)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.video_voice)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_video_list
    }

    /**
     * Binds one page per video. onHolder makes the row being bound current, so binding a
     * neighbouring row can move currentHolder and currentVideo off the visible item until the next
     * settle sets them back.
     */
    private inner class ListVideoAdapterMP(list: MutableList<PlayVideoListBean.DataDTO>?) : PlayBaseRecAdapter<PlayVideoListBean.DataDTO, VideoViewHolderMP>(list) {
        override fun onCreateHolder(): VideoViewHolderMP {
            return VideoViewHolderMP(getViewByRes(R.layout.mp_item_video_detail))
        }

        /**
         * Sets the current pair, wires every button, redraws the set/preview state, loads the
         * video and thumbnail, and starts playback only for the launch index.
         */
        override fun onHolder(holder: VideoViewHolderMP?, bean: PlayVideoListBean.DataDTO?, position: Int) {
            currentHolder = holder
            currentVideo = bean
            //每个item高度铺满父布局，实现分屏滑动播放效果
            holder!!.itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            // Preview needs a network. Inside loadGGIn it sets VideoClick to true, so
            // refreshVideoState shows llSet and hides rlShow and llShowRight, unless the current
            // video is already the stored call video.
            PlayRxUtils.doubleClick(holder.tvShow,object : PlayRxUtils.OnEvent{
                override fun onEventClick() {
                    if (!isInternetAvailable()){
                        Toast.makeText(this@VideoListActivity,"网络连接异常！",Toast.LENGTH_LONG).show()
                        return
                    }
                    loadGGIn {
                        com.umeng.analytics.MobclickAgent.onEvent(
                            this@VideoListActivity,
                            "yl"
                        )
                        PlayMmkvUtil.set("VideoClick",true)
                        refreshVideoState()
                    }
                }
            })

            // Download, ringtone, local-video, both call icons and the set button all go through
            // requestVideoPermission and differ only in the pendingAction they record first.
            PlayRxUtils.doubleClick(holder.tvDownload, object : PlayRxUtils.OnEvent{
                override fun onEventClick() {
                    pendingAction = "download"
                    requestVideoPermission()
                }
            })

            PlayRxUtils.doubleClick(holder.tvRingZz, object : PlayRxUtils.OnEvent {
                override fun onEventClick() {
                    pendingAction = "ring"
                    requestVideoPermission()
                }
            })
            PlayRxUtils.doubleClick(holder.tvVideoZz, object : PlayRxUtils.OnEvent {
                override fun onEventClick() {
                    pendingAction = "video"
                    requestVideoPermission()
                }
            })

            // Both call icons and tvSet record "call", so all three lead to the default-dialer
            // flow.
            PlayRxUtils.doubleClick(holder.ivRefuse, object : PlayRxUtils.OnEvent {
                override fun onEventClick() {
                    pendingAction = "call"
                    requestVideoPermission()
                }
            })
            PlayRxUtils.doubleClick(holder.ivAccept, object : PlayRxUtils.OnEvent{
                override fun onEventClick() {
                    pendingAction = "call"
                    requestVideoPermission()
                }
            })
            PlayRxUtils.doubleClick(holder.tvSet, object : PlayRxUtils.OnEvent{
                override fun onEventClick() {
                    com.umeng.analytics.MobclickAgent.onEvent(
                        this@VideoListActivity,
                        "szldx"
                    )
                    pendingAction = "call"
                    requestVideoPermission()
                }
            })

            // Redraws right after binding. Because refreshVideoState acts on currentHolder, which
            // was just set to this holder, the new row shows the right set/preview state.
            refreshVideoState()

            // Tapping the background flips VideoClick between the preview and set panels. Once the
            // video is the stored call video, refreshVideoState disables ivBg, so this handler
            // cannot fire.
            holder.ivBg.setOnClickListener {
                if (PlayMmkvUtil.getBoolean("VideoClick")){
                    PlayMmkvUtil.set("VideoClick",false)
                }else{
                    PlayMmkvUtil.set("VideoClick",true)
                }
                refreshVideoState()
            }
            //给播放器加标题
            holder.tvVideoName.text = currentVideo?.nm
            // The name and URL come from currentVideo, which this bind has just set to bean, and
            // the thumbnail is loaded from its pvurl.
            holder.player.setUp(currentVideo?.url, currentVideo?.nm, Jzvd.SCREEN_NORMAL)

            Glide.with(context)
                .load(
                    currentVideo?.pvurl
                ).into(holder.player.thumbImageView)

            // This display type is a static Jzvd setting, so applying it on every bind affects all
            // players.
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)
            //是否是首次播放视频
            if (startPosition == position) {
                //只有首次启动需要手动播放，之后的播放交给分屏播放来做
                if (isInternetAvailable()) {
                    // The check compares against the static startPosition, so binding that same
                    // index again later (after scrolling back to a recycled row) also starts
                    // playback from here.
                    holder.player.startVideo()
                }else{
                    Toast.makeText(this@VideoListActivity,"网络连接异常！",Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Caches the row's views. rlShow, llShowRight and llSet are the three panels whose visibility
     * refreshVideoState switches.
     */
    private inner class VideoViewHolderMP(rootView: View) : PlayBaseRecViewHolder(rootView) {
        val tvVideoName: TextView = itemView.findViewById(R.id.tv_video_name)
        val ivBg: ImageView = itemView.findViewById(R.id.iv_bg)
        val player: com.xw.callshow.draroza.view.MyVideoPlayer = itemView.findViewById(R.id.jz_video)
        val tvShow: TextView = itemView.findViewById(R.id.tv_show)
        val tvVideoZz: TextView = itemView.findViewById(R.id.tv_video_zz)
        val tvRingZz:TextView = itemView.findViewById(R.id.tv_ring_zz)
        val tvDownload: TextView = itemView.findViewById(R.id.tv_downlaod_video)
        val ivRefuse: ImageView = itemView.findViewById(R.id.iv_refuse)
        val ivAccept: ImageView = itemView.findViewById(R.id.iv_accept)
        val tvSet: TextView = itemView.findViewById(R.id.tv_set)
        val rlShow: RelativeLayout = itemView.findViewById(R.id.rl_show)
        val llShowRight: LinearLayout = itemView.findViewById(R.id.ll_show_right)
        val llSet: LinearLayout = itemView.findViewById(R.id.ll_set)
    }

    /**
     * Requests the next page for videoId and appends it to the shared list. Nothing awaits the
     * result; loadJob is kept only for cancellation.
     */
    private fun getDataList(){
        // Runs on the main dispatcher, so after it returns, the list append and
        // notifyDataSetChanged happen on the UI thread.
        loadJob = CoroutineScope(Dispatchers.Main).async {
            try {
                var map = HashMap<String,Any>()
                map["a"] = PlayMmkvUtil.getString("callshow_appkey")
                // Throws when videoId is null; the catch below then lowers page.
                map["id"] = videoId!!
                map["px"] = page
                // The page size of 10 is the same threshold used below to decide that no further
                // pages exist.
                map["ps"] = 10
                // A fresh 32-character hex value from a random UUID with its dashes removed, new
                // for each request.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val listBean = PlayCommonRetrofitClient(VIDEO_URL).service.getVideoList(map)
                // A null data field leaves the list, page and hasMore unchanged. A failed request
                // gives the page back, so the next settle asks for it again.
                if (listBean.data == null) {
                    return@async
                }
                // For example, a page of 7 items sets hasMore false and stops further fetches. A
                // full page of 10 keeps it true, so the next page is still requested, and an empty
                // one then also clears it.
                if (listBean.data!!.size < 10){
                    hasMore = false
                }
                // If videoList is null nothing is appended, although hasMore may already have
                // changed.
                videoList?.addAll(listBean.data!!)
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                // Cancellation in onDestroy arrives as a CancellationException, which is also an
                // Exception, so a cancelled fetch lowers the static page too.
                page--
            }
        }
    }

    /**
     * Each request code continues its own flow: the dialer answer, the write-settings answer, or
     * the return from local-video selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PlayLogUtils.d("setdefault callback $resultCode")
        if (requestCode == defaultDialerRequestCode) {
            // Only RESULT_OK counts as success. The success dialog's OK then stores this video as
            // the call video.
            if (resultCode == RESULT_OK) {
                showSetSuccessDialog()
            } else {
                showSetFailedDialog()
            }
        } else if (requestCode == writeSettingsRequestCode) {
            // Re-checks canWrite instead of resultCode, so the ringtone is set only if the
            // permission was actually granted on that screen.
            if (Settings.System.canWrite(this)) {
                setVideoAsRingtone()
            } else {
                showSetFailedDialog()
            }
        } else if (requestCode == selectVideoRequestCode) {
            // Returning from local-video selection redraws the row and posts the same setCallPhone
            // event that the success dialog posts.
            refreshVideoState()
            EventBus.getDefault().post(PlayMessageWrap.getInstance("setCallPhone"))
        }
    }

    /**
     * Cancels any page request still running and releases every player, so no playback continues
     * after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        PlayLogUtils.e("video list onDestroy")
        if (loadJob != null){
            loadJob?.cancel()
            loadJob = null
        }
        Jzvd.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with goOnPlayOnResume in onResume, which runs only when wasPaused shows this pause
        // happened.
        Jzvd.goOnPlayOnPause()
        wasPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (wasPaused){
            Jzvd.goOnPlayOnResume()
            wasPaused = false
        }
    }

    /**
     * Runs once the file is available (download done and audio separated, or already downloaded)
     * and carries out the action in pendingAction.
     */
    private fun handlePendingAction(){
        when(pendingAction){
             "call" ->{
                 // On Android 6.0 and later, if the app is already the default dialer the success
                 // dialog opens at once; otherwise the system change-dialer screen is requested
                 // and its answer comes back in onActivityResult.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     if (DialerUtils.isDefaultDialer(this)) {
                         //已经设置为默认关联拨号
                         showSetSuccessDialog()
                     } else {
                         //申请成为默认关联拨号
                         val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                         intent.putExtra(
                             TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                             packageName
                         )
                         // startActivityForResult throws when no activity handles the intent, so
                         // this check shows a toast instead.
                         if (intent.resolveActivity(packageManager) != null) {
                             startActivityForResult(intent, defaultDialerRequestCode)
                         } else {
                             Toast.makeText(
                                 this,
                                 "该手机暂不支持设置默认电话应用！",
                                 Toast.LENGTH_LONG
                             ).show()
                         }
                     }
                 } else {
                     Toast.makeText(
                         this,
                         "Android 6.0 以上才支持修改默认电话应用！",
                         Toast.LENGTH_LONG
                     ).show()
                 }
             }
            "ring"->{
                // Below Android 6.0 the "ring" action does nothing. From 6.0 on, the ringtone is
                // set directly if the app can write system settings; otherwise the settings page
                // opens and the result is checked again in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        setVideoAsRingtone()
                    } else {
                        val intent =
                            Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.data = Uri.parse("package:$packageName")
                        startActivityForResult(
                            intent,
                            writeSettingsRequestCode
                        )
                    }
                }
            }
            "download"->{
                // For "download" only a toast is shown, because the file is already saved by this
                // point.
                PlayToastUtils.showShort("下载成功")
            }
        }
    }

    /**
     * Passes the current video's URL, song name and singer. Only onSuccess is overridden, so no
     * dialog appears here if setting the ringtone fails.
     */
    private fun setVideoAsRingtone(){
        var ringtoneUrl = currentVideo?.url
        var ringtoneName = currentVideo?.song?.name
        var singer = currentVideo?.song?.singer
        RingtoneSetter.setRingtone(this,ringtoneUrl,ringtoneName,singer, object:
            RingtoneSetter.Callback {
            override fun onSuccess() {
                showSetSuccessDialog()
            }

        })
    }

    /**
     * Shows the "set" state (buttons disabled, set button hidden) when the current video's
     * downloaded file name equals the stored CallPhoneVideo. Otherwise it shows the preview state,
     * with the panel chosen by VideoClick. It only changes currentHolder.
     */
    private fun refreshVideoState(){
        PlayLogUtils.e("click status ${PlayMmkvUtil.getBoolean("VideoClick")}")
        if (DownloadManager.fileName(currentVideo?.url) == PlayMmkvUtil.getString("CallPhoneVideo")){
            currentHolder?.rlShow?.visibility = View.VISIBLE
            currentHolder?.llShowRight?.visibility = View.VISIBLE
            currentHolder?.llSet?.visibility = View.GONE
            currentHolder?.tvShow?.text = "已设定"
            currentHolder?.tvSet?.visibility = View.GONE
            currentHolder?.ivBg?.isEnabled = false
            currentHolder?.tvShow?.isEnabled = false
        }else{
            currentHolder?.tvShow?.text = "预览"
            currentHolder?.tvSet?.visibility = View.VISIBLE
            currentHolder?.ivBg?.isEnabled = true
            currentHolder?.tvShow?.isEnabled = true
            // VideoClick is one stored flag, not a per-video value, so a panel choice carries over
            // to every item and to later visits of this screen.
            if (PlayMmkvUtil.getBoolean("VideoClick")){
                currentHolder?.rlShow?.visibility = View.GONE
                currentHolder?.llShowRight?.visibility = View.GONE
                currentHolder?.llSet?.visibility = View.VISIBLE
            }else{
                currentHolder?.rlShow?.visibility = View.VISIBLE
                currentHolder?.llShowRight?.visibility = View.VISIBLE
                currentHolder?.llSet?.visibility = View.GONE
            }
        }
    }

    /**
     * Needs a network, then asks for both storage permissions together. The combined result is
     * granted only when both are granted, and a denial opens the warning dialog.
     */
    @SuppressLint("CheckResult")
    private fun requestVideoPermission() {
        if (!isInternetAvailable()){
            Toast.makeText(this,"网络连接异常！",Toast.LENGTH_LONG).show()
            return
        }
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEachCombined(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { permission ->
                if (permission.granted) {
                    // Inside loadGGIn, call, ring and download first fetch the file; "video" opens
                    // the local video picker, whose result comes back under
                    // selectVideoRequestCode.
                    loadGGIn {
                        when (pendingAction) {
                            "call", "ring" , "download"-> downloadVideo()
                            "video" -> {
                                val intent = Intent(
                                    this@VideoListActivity,
                                    LocalVideoListActivity::class.java
                                )
                                startActivityForResult(intent, selectVideoRequestCode)
                            }
                        }
                    }
                } else {
                    PlayPermissionWarningDialog(this@VideoListActivity).show()
                }
            }
    }

    /**
     * The OK button always stores the ring file name under CallShowRing. For "call" it also
     * records history, stores the call video, resets VideoClick, redraws the row and notifies
     * listeners; "ring" adds nothing more.
     */
    private fun showSetSuccessDialog(){
        val dialog = PlaySettingShowDialog(this)
        dialog.setSureListener(object : PlaySettingShowDialog.Linstener {
            override fun onClick() {
                PlayMmkvUtil.set("CallShowRing",DownloadManager.ringFileName(currentVideo?.url))
                when(pendingAction){
                    "ring"->{
                    }
                    "call"->{
                        var isInDB = false
                        // A linear scan by id, so the same video is never added to history twice.
                        PlayShowResultUtils.getHistoryList().forEach {
                            if (it.id == currentVideo?.id){
                                isInDB = true
                            }
                        }
                        if (!isInDB){
                            currentVideo?.isSelected = false
                            // The !! requires a current video here; it is set whenever a row is
                            // bound or a scroll settles.
                            PlayShowResultUtils.insertHistory(currentVideo!!)
                        }
                        PlayMmkvUtil.set("CallPhoneVideo",DownloadManager.fileName(currentVideo?.url))
                        PlayMmkvUtil.set("VideoClick",false)
                        refreshVideoState()
                        EventBus.getDefault().post(PlayMessageWrap.getInstance("setCallPhone"))
                    }
                }
            }
        })
        dialog.show()
    }

    private fun showSetFailedDialog(){
        // The second argument gives the failure form of the same dialog, and its OK only closes
        // it.
        val dialog = PlaySettingShowDialog(this,1)
        dialog.setSureListener(object : PlaySettingShowDialog.Linstener {
            override fun onClick() {
            }
        })
        dialog.show()
    }

    /**
     * Fetches the current video's file. Every UI change goes through runOnUiThread, so views are
     * touched on the main thread whichever thread runs the listener.
     */
    fun downloadVideo(){
        //下载视频前请先请求SD卡的读写权限
        DownloadManager.download(currentVideo?.url,object :
            DownloadListener() {
            override fun onPrepare(task: DownloadTask?) {
                PlayLogUtils.d("download onPrepare")
            }

            override fun onStart(task: DownloadTask?) {
                PlayLogUtils.d("download onStart")
                runOnUiThread {
                    // Disabling ll_back here also blocks the back key and vertical scrolling until
                    // a completion, cancel, error or pause callback enables it again.
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            override fun onProgress(task: DownloadTask?) {
                PlayLogUtils.d("download onDownloading")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    // Progress is cut down to a whole percent, so 42.7 shows as "42%".
                    findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
                }
            }
            override fun onCompleted(task: DownloadTask?) {
                PlayLogUtils.d("download onCompleted")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // After the download, audio is split from the video file into the ring file,
                    // and only a successful split goes on to afterDownload; on failure a toast is
                    // shown.
                    AudioSeparator.separate(DownloadManager.fileName(currentVideo?.url), DownloadManager.ringFileName(currentVideo?.url), object :
                        AudioSeparator.Callback {
                        override fun onResult(success: Boolean?) {
                            if (success!!){
                                afterDownload()
                            }else{
                                Toast.makeText(
                                    this@VideoListActivity,
                                    "视频处理失败！",Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    })

                }


            }
            override fun onCancel(task: DownloadTask?) {
                PlayLogUtils.d("download onCancel")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onAlreadyDownload() {
                PlayLogUtils.d("download onAlreadyDownload")
                // afterDownload is called directly here, without audio separation and outside
                // runOnUiThread.
                afterDownload()
            }

            override fun onError(task: DownloadTask?, errorCode: Int) {
                PlayLogUtils.d("download onError")
                runOnUiThread {
                    // A network toast appears only when the device is offline; other errors just
                    // re-enable back and hide the progress bar.
                    if (!isInternetAvailable()){
                        Toast.makeText(this@VideoListActivity,"网络连接异常！",Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPause(task: DownloadTask?) {
                PlayLogUtils.d("download onPause")
                runOnUiThread {
                    // A paused download is treated like a stopped one: back and scrolling are
                    // enabled again and the progress panel is hidden.
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }
        })

    }

    private fun afterDownload(){
        // Stops when the activity is closing, so no dialog or system screen opens for a screen
        // that is going away.
        if (isFinishing){
            return
        }
        handlePendingAction()
    }
}
