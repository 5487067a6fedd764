/*
 * Lists device videos 15 to 30 seconds long in a two-column grid and lets the user pick one as the
 * call video. initData queries MediaStore, and a tap stores the item's uri in selectedVideoUri and
 * asks for the default dialer role. If the app already holds the role, or the system prompt
 * returns RESULT_OK, a success dialog appears; its button saves the uri under "CallPhoneVideo",
 * posts "setCallPhone" on EventBus, returns RESULT_OK and finishes. Any other result shows the
 * failure dialog.
 */
package com.xw.callshow.draroza.phonecall

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.adapter.PlayVideoLocalListAdapter
import com.xw.callshow.draroza.bean.PlayMessageWrap
import com.xw.callshow.draroza.bean.PlayVideoInfo
import com.xw.callshow.draroza.dialog.PlaySettingShowDialog
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayLogUtils
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayStatusBarUtil

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import app.callshow.module.common.util.DialerUtils
import com.chad.library.adapter.base.listener.OnItemClickListener

class LocalVideoListActivity : BasePlayActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_local_video_list
    }

    /**
     * Created on the first load that finds videos; a later load only calls notifyDataSetChanged.
     */
    var adapter: PlayVideoLocalListAdapter? = null
    /**
     * Overwritten on every tap and read only when the success dialog's button is pressed, so it
     * holds the last tapped video.
     */
    var selectedVideoUri: String? = null
    val videoList = mutableListOf<PlayVideoInfo>()
    /**
     * Must match the check in onActivityResult so the dialer prompt's result is recognised.
     */
    private val DEFAULT_DIALER_REQUEST_CODE = 102
    override fun initView(savedInstanceState: Bundle?) {
        PlayStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_local_history_top))
        PlayStatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rcv_local_video).layoutManager =
            GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
    }

    override fun initData() {
        loadLocalVideos()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PlayLogUtils.d("set default callback $resultCode")
        // Any result other than RESULT_OK, including backing out of the system prompt, counts as
        // failure.
        if (requestCode == DEFAULT_DIALER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                showSetSuccessDialog()
            } else {
                showSetFailedDialog()
            }
        }
    }

    fun showSetFailedDialog() {
        // Status 1 selects the failure layout, and the empty listener means the button only
        // dismisses, so the user stays here and can pick again.
        PlaySettingShowDialog(this,1)
            .apply {
                setSureListener(object : PlaySettingShowDialog.Linstener {
                    override fun onClick() {

                    }

                })
                show()
            }
    }

    fun loadLocalVideos() {
        val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION)
        // BETWEEN includes both ends: the arguments become "15000" and "30000" milliseconds, so a
        // 20000 ms video is kept and a 31000 ms one is dropped.
        val selection = "${MediaStore.Video.Media.DURATION} between ? and ?";
        val selectionArgs = arrayOf(
            TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS).toString(),
            TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS).toString()
        )
        // If the query returns null, nothing below runs, so neither the grid nor the empty view is
        // toggled; use closes the cursor afterwards.
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,selection,selectionArgs,
            null
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            while (cursor.moveToNext()) {
                // Rows whose thumbnail comes back null are skipped, so the list can be shorter
                // than the cursor.
                val bitmapVideo =
                    MediaStore.Video.Thumbnails.getThumbnail(contentResolver, cursor.getLong(idColumn), MediaStore.Video.Thumbnails.MINI_KIND, null);
                if (bitmapVideo!=null){
                    videoList.add(PlayVideoInfo().apply {
                        id = cursor.getLong(idColumn)
                        duration = cursor.getInt(durationColumn)
                        // Inside apply, id is the PlayVideoInfo's own field set just above, so the
                        // uri ends in that row's id.
                        contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                        PlayLogUtils.e("local video $this")
                    })
                }


            }
            // With no usable videos the grid is hidden and the empty-state layout is shown.
            if (videoList.size <= 0) {
                findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.GONE
                if (adapter == null) {
                    adapter = PlayVideoLocalListAdapter()
                    findViewById<RecyclerView>(R.id.rcv_local_video).adapter = adapter;
                    adapter?.setNewInstance(videoList)
                    adapter?.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                            // The position indexes videoList directly, the same list that was
                            // handed to the adapter.
                            selectedVideoUri = videoList.get(position).contentUri.toString()
                            requestDefaultDialer()
                        }
                    })
                } else {
                    adapter?.notifyDataSetChanged();
                }
                // The toast is shown on every load that finds at least one video.
                Toast.makeText(this, "已为您过滤掉比较大的本地视频！", Toast.LENGTH_SHORT).show()


            }
        }
    }

    fun showSetSuccessDialog(){
        // Uses the default status of 0, so the success layout is shown. Nothing is stored until
        // its button is pressed.
        PlaySettingShowDialog(this)
            .apply {
                setSureListener(object : PlaySettingShowDialog.Linstener {
                    override fun onClick() {
                        PlayMmkvUtil.set("CallPhoneVideo", selectedVideoUri)
                        EventBus.getDefault().post(PlayMessageWrap.getInstance("setCallPhone"))
                        setResult(RESULT_OK)
                        finish()
                    }

                })
                show()
            }
    }


    /**
     * Below API 23 only a toast is shown. Otherwise an app that is already the default dialer goes
     * straight to the success dialog, and any other app launches the system prompt naming its own
     * package.
     */
    fun requestDefaultDialer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查本应用程序是否为默认的拨号活动
            if (DialerUtils.isDefaultDialer(this)) {
                showSetSuccessDialog()
            } else {
                val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                intent.putExtra(
                    TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    packageName
                )
                // Without a resolvable activity, startActivityForResult would throw, so the user
                // gets a toast and nothing is stored.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, DEFAULT_DIALER_REQUEST_CODE)
                } else {
                    Toast.makeText(this, "该手机暂不支持设置默认电话应用！", Toast.LENGTH_LONG).show()
                }
            }
        } else {
            //>=6.0 以上才支持修改默认的电话应用，所以，6.0以下的就不弹框了。
            Toast.makeText(this, "Android 6.0 以上才支持修改默认电话应用！", Toast.LENGTH_LONG).show()

        }
    }

}
