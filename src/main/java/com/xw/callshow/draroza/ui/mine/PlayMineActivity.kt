/*
 * Settings screen that shows the cache size and app version, and wires each row to an action: a
 * version check, clearing the cache, a push preference toggle, and two confirmation flows that end
 * by wiping local data and closing every activity. Every action runs inside the block handed to
 * loadGGVideo. Both wipe flows share exitHandler and mGoUnlockTask. Confirming schedules the task
 * 3000 ms later, and the task resets stored preferences and history and deletes files under the
 * callshow directory, then pops all activities. The version check sends a request through the view
 * model, and startObserve turns each value on updateLiveData into an update dialog or a toast.
 */
package com.xw.callshow.draroza.ui.mine

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayUpdateInfoBean
import com.xw.callshow.draroza.bean.PlayUpdateRequest
import com.xw.callshow.draroza.dialog.PlayDeleteCacheDialog
import com.xw.callshow.draroza.dialog.PlayDeleteDialog
import com.xw.callshow.draroza.dialog.PlayDeleteUserDialog
import com.xw.callshow.draroza.dialog.PlayFxVersionDialog
import com.xw.callshow.draroza.ui.base.BasePlayVMActivity
import com.xw.callshow.draroza.util.ActivityUtil
import com.xw.callshow.draroza.util.PlayAppSizeUtils
import com.xw.callshow.draroza.util.PlayAppUtils
import com.xw.callshow.draroza.util.PlayChannelUtil
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlaySPUtils
import com.xw.callshow.draroza.util.PlaySearchHiUtils
import com.xw.callshow.draroza.util.PlayShowResultUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import com.xw.callshow.draroza.util.PlayToastUtils
import com.xw.callshow.draroza.vm.PlayMainViewModel

import java.io.File

import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.draroza.feature.main.ads.AppConfig
import app.draroza.feature.main.ads.loadGGVideo

/**
 * Dialogs are held in fields and created on first use, so repeated taps reuse one instance per
 * dialog. The view model comes from Koin through initVM.
 */
class PlayMineActivity : BasePlayVMActivity<PlayMainViewModel>(){

    /**
     * Replaced with a new instance each time a newer version is found.
     */
    private var versionDialog: PlayFxVersionDialog? = null//更新弹窗

    override fun initVM(): PlayMainViewModel {
        return getViewModel<PlayMainViewModel>()
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this@PlayMineActivity,"setting")

        PlayStatusBarUtil.setPaddingSmart(this@PlayMineActivity,findViewById(R.id.rl_top))
        PlayStatusBarUtil.darkMode(this@PlayMineActivity,true)

        // The formatted size string is shown as returned. The clear-cache handler compares the
        // same kind of string against "0.00B".
        var cacheSize = PlayAppSizeUtils.getCacheSize(this@PlayMineActivity)
        findViewById<TextView>(R.id.iv_sz_qchc).text = cacheSize
        findViewById<TextView>(R.id.iv_update_right).text = "V ${PlayAppUtils.getAppVersionName()}"


        PlayRxUtils.doubleClick(findViewById(R.id.iv_back),object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }

        })

        // The request fields are filled only when the loadGGVideo block runs. appSource and
        // configKey are fixed values, and the channel is read at click time.
        PlayRxUtils.doubleClick(findViewById(R.id.rl_update),object :  PlayRxUtils.OnEvent {
            override fun onEventClick() {
                this@PlayMineActivity.loadGGVideo {
                    MobclickAgent.onEvent(this@PlayMineActivity,"jcgx")
                    var playUpdateRequest = PlayUpdateRequest()
                    playUpdateRequest.appSource = "wzls"
                    playUpdateRequest.channelName = PlayChannelUtil.getChannel(this@PlayMineActivity)
                    playUpdateRequest.configKey = "version_message_info"
                    mViewModel.getMainUpdate(playUpdateRequest)
                }
            }

        })

        PlayRxUtils.doubleClick(findViewById(R.id.rl_sz_qchc),object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                this@PlayMineActivity.loadGGVideo {
                    MobclickAgent.onEvent(this@PlayMineActivity,"qchc")

                    // When the formatted size equals "0.00B", only a toast is shown and the
                    // confirmation dialog is skipped.
                    if (PlayAppSizeUtils.getCacheSize(this@PlayMineActivity) == "0.00B") {
                        val text = "您的应用已经很干净了！"
                        Toast.makeText(this@PlayMineActivity, text, Toast.LENGTH_SHORT).show()
                        return@loadGGVideo
                    }

                    var unRegistAccountDialog = PlayDeleteCacheDialog(this@PlayMineActivity)
                    unRegistAccountDialog.setSuListen(object : PlayDeleteCacheDialog.Linsten {

                        // The size is read again after clearing, so the label shows what remains
                        // rather than zero by assumption.
                        override fun onClick() {
                            PlayAppSizeUtils.clearCache(this@PlayMineActivity)
                            var tvSizeQchc: String =
                                PlayAppSizeUtils.getCacheSize(this@PlayMineActivity)

                            findViewById<TextView>(R.id.iv_sz_qchc).text = tvSizeQchc

                        }

                    })
                    unRegistAccountDialog.show()

                }
            }

        })

        // Set before the listener is attached, so restoring the saved state does not write it back
        // or trigger loadGGVideo.
        findViewById<CheckBox>(R.id.cb_push).isChecked = PlaySPUtils.getInstance().getBoolean("push",false)

        // The "push" preference is written only when loadGGVideo runs its block. Setting the same
        // isChecked value again does not fire the listener a second time.
        findViewById<CheckBox>(R.id.cb_push).setOnCheckedChangeListener { buttonView, isChecked -> this@PlayMineActivity.loadGGVideo {
            findViewById<CheckBox>(R.id.cb_push).isChecked = isChecked
            PlaySPUtils.getInstance().put("push",isChecked)
        }  }


        // First of two confirmations. The type 0 dialog is built once and reused, but its listener
        // is replaced on every tap. Agreeing opens the second dialog instead of acting directly.
        PlayRxUtils.doubleClick(findViewById(R.id.rl_delete), object : PlayRxUtils.OnEvent{

                override fun onEventClick() {
                    this@PlayMineActivity.loadGGVideo {
                    if (unRegistAccountDialog == null){
                        unRegistAccountDialog = PlayDeleteDialog(this@PlayMineActivity,0)
                    }
                        unRegistAccountDialog!!.setSureListen(object :PlayDeleteDialog.OnClickListen{
                            override fun onClickAgree() {
                                showUnRegistAccoutTwo()
                            }

                        })
                   unRegistAccountDialog!!.show()
                }

            }

        })
        // A single confirmation here schedules the same exit task as the two-step flow.
        PlayRxUtils.doubleClick(findViewById(R.id.rl_delete_user),object : PlayRxUtils.OnEvent{
            override fun onEventClick() {
                this@PlayMineActivity.loadGGVideo {
                if (deleteUserDialog == null) {
                    deleteUserDialog = PlayDeleteUserDialog(this@PlayMineActivity)
                }

                deleteUserDialog!!.setSureListen(object : PlayDeleteUserDialog.OnClickListen {
                    override fun onClickSure() {
                        val text = "已撤销协议，3s后将自动退出应用"
                        Toast.makeText(this@PlayMineActivity, text, Toast.LENGTH_SHORT).show()
                        // 1000 * 3 gives a 3000 ms delay, so the toast stays visible before the
                        // wipe and exit run.
                        exitHandler.postDelayed(
                            mGoUnlockTask, (1000 * 3).toLong()
                        )

                    }


                })
                deleteUserDialog!!.show()
            }
            }
        })
    }

    var unRegistAccountDialog: PlayDeleteDialog? = null
    var unRegistAccountDialogTwo :PlayDeleteDialog? = null
    var deleteUserDialog :PlayDeleteUserDialog? = null
    /**
     * Tied to the main looper, so mGoUnlockTask runs on the UI thread. Both wipe flows post to
     * this same handler.
     */
    var exitHandler = Handler(Looper.getMainLooper())

    /**
     * Second step of the rl_delete flow, using a dialog of type 1. Like the first dialog, it is
     * created once and gets a fresh listener on every call.
     */
    fun showUnRegistAccoutTwo(){
        if (unRegistAccountDialogTwo == null){
            unRegistAccountDialogTwo = PlayDeleteDialog(this@PlayMineActivity,1)
        }
        unRegistAccountDialogTwo!!.setSureListen(object : PlayDeleteDialog.OnClickListen{
            override fun onClickAgree() {
                val text = "已注销，3s后将自动退出应用"
                Toast.makeText(this@PlayMineActivity, text, Toast.LENGTH_SHORT).show()
                exitHandler.postDelayed(mGoUnlockTask, (1000 * 3).toLong())

            }

        })
        unRegistAccountDialogTwo!!.show()
    }

    override fun setLayoutId(): Int {
        return R.layout.play_mine_activity
    }

    override fun initData() {

    }

    /**
     * Local data is wiped before the activities are popped, so the wipe still uses this activity
     * as its context.
     */
    private val mGoUnlockTask: Runnable = Runnable {
        deleteAllLocalData()
    ActivityUtil.getInstance().popAllActivity()
}

    private fun deleteAllLocalData() {
        // Removing every pending callback first drops any other queued copy of mGoUnlockTask, for
        // example when both flows were confirmed, so the wipe runs once.
        exitHandler.removeCallbacksAndMessages(null)//删除所有的未完成任务

        // Resets the stored permission value to 0L, clears the agreement flag and turns push off,
        // so the next launch starts from those defaults.
        PlayMmkvUtil.set("permission",0L)
        AppConfig.agreementStatus = false
        PlaySPUtils.getInstance().put("push",false)
        PlaySearchHiUtils().clearHistory()
        PlayShowResultUtils.clearHistory()
        // The target is the callshow folder at the root of external storage.
        deleteDir(Environment.getExternalStorageDirectory().path + File.separator +"callshow")
        //删除缓存文件

    }

    private fun deleteDir(path: String) {
        // Without WRITE_EXTERNAL_STORAGE the files are left in place, while the preferences and
        // history reset above still apply.
        if (ContextCompat.checkSelfPermission(this@PlayMineActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            //未授权
            return
        }
        val dir = File(path)
        deleteDirAndFile(dir)

    }


    /**
     * Depth-first: children are handled before dir.delete(). File.delete on a directory succeeds
     * only when it is empty, so a directory still holding a kept or undeletable file remains.
     */
    private fun deleteDirAndFile(dir: File?) {
        if (dir == null || !dir.exists() || !dir.isDirectory) //判断是否是文件夹
            return
        for (tempFile in dir.listFiles()) //遍历文件夹
        {
            if (tempFile.isFile) //是文件
            {
                // A file whose path appears in the saved CallPhoneVideo or CallShowRing string is
                // kept; the loop goes on to the next entry.
                if (PlayMmkvUtil.getString("CallPhoneVideo") != null){
                    // The match is a substring test on the stored string. Any stored value that
                    // includes the file's full path keeps that file, wherever the path appears in
                    // the string.
                    if (PlayMmkvUtil.getString("CallPhoneVideo").contains(tempFile.toString())){
                        continue
                    }
                }
                if (PlayMmkvUtil.getString("CallShowRing") != null){
                    if (PlayMmkvUtil.getString("CallShowRing").contains(tempFile.toString())){
                        continue
                    }
                }
                tempFile.delete()
            } else if (tempFile.isDirectory) {
                //是文件夹，递归调用
                deleteDirAndFile(tempFile)
            }
        }
        dir.delete() //删除文件夹
    }

    /**
     * configValue holds JSON parsed into PlayUpdateInfoBean. Any status other than 1 gives the
     * up-to-date toast. With status 1 but a missing bean or versionId, nothing is shown.
     */
    override fun startObserve() {
        mViewModel?.updateLiveData?.observe(this@PlayMineActivity, Observer {
            val versionInfo = Gson().fromJson(it.configValue,
                PlayUpdateInfoBean::class.java
            )
               if (it.status == 1){
                   if (versionInfo != null && versionInfo.versionId != null){
                       // isUpdata compares the installed version name with versionId. A true
                       // result builds a dialog from the id, body, download URL and mustUpdate
                       // flag. Otherwise the user is told they are up to date.
                       if (PlayAppSizeUtils.isUpdata(PlayAppUtils.getAppVersionName(),versionInfo!!.versionId!!)){
                           versionDialog = PlayFxVersionDialog(this@PlayMineActivity,versionInfo!!.versionId!!,versionInfo!!.versionBody!!,versionInfo!!.downloadUrl!!,versionInfo!!.mustUpdate!!)
                           versionDialog!!.show()
                       }else{
                           PlayToastUtils.showShort("您已是最新版本")
                       }
                   }
               }else{
                   PlayToastUtils.showShort("您已是最新版本")
               }

        })
    }
}
