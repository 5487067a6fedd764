/*
 * Shows the saved call-show history newest first in a two-column grid and lets the user select and
 * delete entries. History comes from PlayShowResultUtils into mHistoryList, which the adapter
 * shares, so dealData refills that list and then creates or refreshes the adapter. The tv_edit
 * view works as a two-state button: its first tap turns on edit mode, and later taps open a
 * confirmation dialog. Confirming gathers the selected ids, removes each entry through toDelete,
 * then reloads through init. The EventBus registration in initView is paired with the unregister
 * in onDestroy.
 */
package com.xw.callshow.draroza.ui.mine

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.adapter.PlayHistoryAdapter
import com.xw.callshow.draroza.bean.PlayMessageWrap
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.dialog.PlayDeleteHistoryDialog
import com.xw.callshow.draroza.phonecall.VideoListActivity
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.util.PlayLogUtils
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayShowResultUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections

class PlayCallHistoryActivity: BasePlayActivity() {
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than replaced,
     * letting notifyDataSetChanged show the new contents.
     */
    private var mHistoryList: MutableList<PlayVideoListBean.DataDTO> = ArrayList()
    var historyAdapter: PlayHistoryAdapter? = null
    /**
     * Stays true until the first tap on tv_edit; after that, every tap opens the delete dialog
     * instead.
     */
    private var canEdit = true
    override fun setLayoutId(): Int {
        return R.layout.activity_call_history
    }

    override fun initData() {
        init()
    }
    private fun init() {
        // The edit button is hidden when there is nothing to edit.
        if (PlayShowResultUtils.getHistoryList().size <= 0) {
            findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
        }
        dealData()
    }
    private fun dealData() {
        // With empty history the list ends up empty, and the grid is swapped for the empty-state
        // view before returning.
        mHistoryList.clear()
        val historyList: List<PlayVideoListBean.DataDTO> = PlayShowResultUtils.getHistoryList()
        if (historyList.size <= 0) {
            findViewById<RecyclerView>(R.id.rcv_call_history).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
            return
        }
        // Reversing puts the last stored entry first, for example stored A, B, C shows as C, B, A.
        Collections.reverse(historyList)
        mHistoryList.addAll(historyList)


        // The adapter is built once; later refreshes only notify it, because it already reads
        // mHistoryList.
        if (historyAdapter == null) {
            historyAdapter = PlayHistoryAdapter(this, mHistoryList)
            findViewById<RecyclerView>(R.id.rcv_call_history).adapter = historyAdapter
        } else if (historyAdapter != null) {
            historyAdapter!!.notifyDataSetChanged()
        }
        if (historyAdapter != null) {
            historyAdapter!!.setOnCheckBoxClickListener(object :
                PlayHistoryAdapter.OnCheckBoxClickListener {
                // Scans every entry, and b ends true if at least one is selected.
                override fun onItemClick(score: String, check: CheckBox) {
                    var historyIds = ""
                    Log.e("historyIds", "" + score.toString())
                    var b = false
                    for (dataDTO in mHistoryList) {
                        if (dataDTO.isSelected!!) {
                            b = true
                            if (TextUtils.isEmpty(historyIds)) {
                                historyIds += score
                                Log.e("historyIds111", historyIds)
                            } else {
                                historyIds = historyIds + "," + score
                                Log.e("goodsIds222", historyIds)
                            }
                        }
                    }
                    // the delete button is only enabled while at least one item is selected
                    findViewById<TextView>(R.id.tv_edit).setEnabled(b)
                }
            })
            historyAdapter!!.setOnItemClickListener(object : PlayHistoryAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Passes the whole displayed list and the tapped index, so position refers to
                    // the newest-first order.
                    VideoListActivity.start(
                        this@PlayCallHistoryActivity,
                        mHistoryList,
                        position
                    )
                }
            })
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        PlayMmkvUtil.set("isFirst4", true);
        EventBus.getDefault().register(this);
        PlayStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_call_history_top));
        PlayStatusBarUtil.darkMode(this, true);
        // Two columns, scrolling vertically.
        findViewById<RecyclerView>(R.id.rcv_call_history).layoutManager = GridLayoutManager(this, 2,GridLayoutManager.VERTICAL, false)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.tv_edit).setOnClickListener{
            if(canEdit){
                canEdit=false
                getEdit()
            }else{
                getDelete()
            }
        }

    }



    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * toDelete also posts "setCallPhone", so deleting the current call-show video refreshes this
     * grid through this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(message: PlayMessageWrap) {
        if (message.message=="setCallPhone"){
            PlayLogUtils.d("update list "+message.message)
            if (historyAdapter != null) {
                historyAdapter!!.notifyDataSetChanged()
            }
        }

    }
    private fun getDelete() {
       val dialog = PlayDeleteHistoryDialog(this)
        dialog.setOnSelectButtonListener( object : PlayDeleteHistoryDialog.OnSelectButtonListener{
           override  fun sure() {
                deleteHistory()
            }

        })

        dialog.show()
    }
    /**
     * Builds a comma-terminated id string; for example, selected ids 5 and 9 give "5,9,". With
     * nothing selected the string stays empty and toDelete does nothing.
     */
    private fun deleteHistory() {
        if (mHistoryList.size > 0) {
            var str = ""
            for (dataDTO in mHistoryList) {
                if (dataDTO.isSelected!!) {
                    str = str + dataDTO!!.id.toString() + ","
                }
            }
            toDelete(str)
        }
    }
    fun setCanEdit(ce: Boolean) {
        if (historyAdapter != null) {
            if (historyAdapter != null) {
                historyAdapter!!.setCanEdit(ce)
            }
        }
    }
    private fun toDelete(strings: String) {
        if (!TextUtils.isEmpty(strings)) {
            // Splitting "5,9," yields "5", "9" and a trailing empty piece, which the isEmpty check
            // skips.
            val split = strings.split(",")
            for (s in split) {
                if (!TextUtils.isEmpty(s)) {
                    findViewById<TextView>(R.id.tv_edit).setEnabled(false)
                    // Finds the id of the video now set as call show from its stored URL so it can
                    // be compared with each deleted id.
                    val answer = PlayShowResultUtils.findIdByUrl(PlayMmkvUtil.getString("CallPhoneVideo"))
                    // deleting the video currently set as call show also clears that setting
                    if (s.equals(answer)) {
                        PlayMmkvUtil.set("CallPhoneVideo", "")
                        EventBus.getDefault().post(PlayMessageWrap.getInstance("setCallPhone"))
                    }
                    var dataDTO = PlayShowResultUtils.findHistoryById(s)
                    PlayShowResultUtils.deleteHistory(dataDTO!!)
                }
            }
            // Re-running init re-checks whether the edit button should show and reloads the list,
            // so removed entries disappear.
            init()
        }
    }
    private fun getEdit() {
        // Starts disabled; the checkbox listener enables it once an item is selected.
        findViewById<TextView>(R.id.tv_edit).isEnabled=false
        findViewById<TextView>(R.id.tv_edit).text = "删除"
        // This only reaches the adapter if it exists; with empty history nothing is switched.
        setCanEdit(true)
        getNotifi()
    }
    fun getNotifi() {
        if (historyAdapter != null) {
            if (historyAdapter != null) {
                // Redraws every row so all items show in edit mode.
                historyAdapter!!.notifyItemRangeChanged(0, mHistoryList.size)
            }
        }
    }
}
