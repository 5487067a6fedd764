/*
 * Builds the settings screen that shows the cache size and app version and lets the user check for
 * updates, clear the cache, toggle a push flag, deregister the account or revoke the user
 * agreement. Each of these five actions runs inside a block passed to loadGGVideo, and the row
 * taps are routed through PlayRxUtils.doubleClick. The update check sends a request through the
 * view model, and startObserve answers its LiveData with a version dialog or a toast.
 * Deregistration and revocation both end by posting the same delayed task on exitHandler, which
 * resets local data, deletes the external callshow folder and closes all activities.
 */
package com.xw.callshow.draroza.ui.mine

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.RequiresApi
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
import kotlinx.android.synthetic.main.play_activity_protect.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import app.draroza.feature.main.ads.AppConfig
import app.draroza.feature.main.ads.loadGGVideo

class PlayProtectActivity : BasePlayVMActivity<PlayMainViewModel>() {
    override fun setLayoutId() = R.layout.play_activity_protect
    override fun initVM() = getViewModel<PlayMainViewModel>()

    //版本更新
    private var versionDialog: PlayFxVersionDialog? = null
    /**
     * The two PlayDeleteDialog instances, built with 0 and 1, form a two-step deregistration; the
     * second is shown only after the first is agreed.
     */
    private var unRegistAccountDialog: PlayDeleteDialog? = null
    private var unRegistAccountDialogTwo: PlayDeleteDialog? = null
    private var deleteUserDialog: PlayDeleteUserDialog?=null
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Carries the 3000 ms exit task posted by both confirmation flows; deleteAllLocalData clears
     * it once the task runs.
     */
    private var exitHandler = Handler(Looper.getMainLooper())

    override fun initView(savedInstanceState: Bundle?) {
        PlayStatusBarUtil.setPaddingSmart(this,rl_pro_top)
        // The cache label is read once here and refreshed only after a clear in the dialog below.
        val sizeCache = PlayAppSizeUtils.getCacheSize(this)
        iv_sz_qchc.text = sizeCache
        var version = PlayAppUtils.getAppVersionName()
        iv_update_right.text = "V $version"
        PlayRxUtils.doubleClick(rl_update, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                this@PlayProtectActivity.loadGGVideo {
                    MobclickAgent.onEvent(this@PlayProtectActivity, "jcgx")
                    // The request carries a fixed source and config key plus the current channel;
                    // the reply arrives through updateLiveData in startObserve.
                    val request=PlayUpdateRequest().apply {
                        this.appSource="wzls"
                        this.channelName= PlayChannelUtil.getChannel(this@PlayProtectActivity)
                        this.configKey="version_message_info"
                    }
                    mViewModel.getMainUpdate(request)
                }
            }
        })

        PlayRxUtils.doubleClick(rl_sz_qchc, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                this@PlayProtectActivity.loadGGVideo {
                    MobclickAgent.onEvent(this@PlayProtectActivity, "qchc")
                    // This compares against the exact text from getCacheSize, so the dialog is
                    // skipped only when the empty size is formatted as 0.00B.
                    if (PlayAppSizeUtils.getCacheSize(this@PlayProtectActivity) == "0.00B") {
                        Toast.makeText(this@PlayProtectActivity, "您的应用已经很干净了！", Toast.LENGTH_SHORT).show()
                    } else {
                        val dialog = PlayDeleteCacheDialog(this@PlayProtectActivity)
                        dialog.setSuListen(object : PlayDeleteCacheDialog.Linsten {
                            override fun onClick() {
                                PlayAppSizeUtils.clearCache(this@PlayProtectActivity)
                                // The size is re-read after clearing so the label shows what is
                                // left.
                                val size = PlayAppSizeUtils.getCacheSize(this@PlayProtectActivity)
                                iv_sz_qchc.text = size
                            }
                        })
                        dialog.show()
                    }
                }
            }
        })
        //设置push开关
        cb_push.isChecked=PlaySPUtils.getInstance().getBoolean("push", false)
        // The new state is written to the "push" preference only when the loadGGVideo block runs;
        // deleteAllLocalData later resets the same key to false.
        cb_push.setOnCheckedChangeListener { buttonView, isChecked ->
            this.loadGGVideo {
                cb_push.isChecked=isChecked
                PlaySPUtils.getInstance().put("push", isChecked)
            }
        }
        //注销账户
        PlayRxUtils.doubleClick(rl_delete, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                this@PlayProtectActivity.loadGGVideo {
                    if (unRegistAccountDialog == null) {
                        unRegistAccountDialog = PlayDeleteDialog(this@PlayProtectActivity, 0)
                    }
                    // The listener is set again on every tap on the cached dialog, so the latest
                    // one replaces the earlier.
                    unRegistAccountDialog!!.setSureListen(object : PlayDeleteDialog.OnClickListen {
                        override fun onClickAgree() {
                            showUnRegistAccoutTwo()
                        }
                    })
                    unRegistAccountDialog!!.show()
                }
            }
        })
        //删除用户协议
        PlayRxUtils.doubleClick(rl_delete_user, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                this@PlayProtectActivity.loadGGVideo {
                    if (deleteUserDialog == null) {
                        deleteUserDialog = PlayDeleteUserDialog(this@PlayProtectActivity)
                    }
                    deleteUserDialog!!.setSureListen(object : PlayDeleteUserDialog.OnClickListen {
                        override fun onClickSure() {
                            Toast.makeText(this@PlayProtectActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            // This is the same task and delay as deregistration: after 3000 ms
                            // mGoUnlockTask resets data and closes all activities.
                            exitHandler.postDelayed(mGoUnlockTask, 3000)
                        }
                    })
                    deleteUserDialog!!.show()
                }
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {
        iv_pro_back.setOnClickListener {
            finish()
        }
    }

    //销毁handler
    override fun onDestroy() {
        super.onDestroy()
        // Only mHandler is cleared here; exitHandler is left alone, so an exit task already posted
        // still runs after this screen is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun deleteAllLocalData() {
        // Drops any other pending exit posts, for example when both deregistration and revocation
        // were confirmed within 3 s, so the reset runs once.
        exitHandler.removeCallbacksAndMessages(null)
        // The stored permission value, agreement flag, push flag and both histories are reset
        // before any files are removed.
        PlayMmkvUtil.set("permission", 0L)
        AppConfig.agreementStatus = false
        PlaySPUtils.getInstance().put("push", false)
        PlaySearchHiUtils().clearHistory()
        PlayShowResultUtils.clearHistory()
        // The folder sits in the root of shared external storage, not in app-private storage.
        val callShowPath = Environment.getExternalStorageDirectory().path+File.separator+"callshow"
        deleteDir(callShowPath)
    }

    private fun deleteDir(dir: String) {
        // Without write permission nothing on external storage is removed, while the in-app resets
        // above still take effect.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val dirFile = File(dir)
        deleteDirAndFile(dirFile)
    }

    private fun deleteDirAndFile(file: File?) {
        if (file == null || !file.exists() || !file.isDirectory) {
            return
        }
        // Files are deleted directly and subdirectories are handled by recursion, so the tree is
        // emptied bottom up.
        for (childFile in file.listFiles()) {
            if (childFile.isFile) {
                // A file is kept when its path string occurs inside the saved CallPhoneVideo or
                // CallShowRing value, so the chosen call video and ring survive the wipe.
                if (PlayMmkvUtil.getString("CallPhoneVideo") != null) {
                    val fullPath: String = PlayMmkvUtil.getString("CallPhoneVideo")
                    if (fullPath.contains(childFile.toString())) {
                        continue
                    }
                }
                if (PlayMmkvUtil.getString("CallShowRing") != null) {
                    val fullPath: String = PlayMmkvUtil.getString("CallShowRing")
                    if (fullPath.contains(childFile.toString())) {
                        continue
                    }
                }
                childFile.delete()
            } else if (childFile.isDirectory) {
                deleteDirAndFile(childFile)
            }
        }
        // File.delete removes only empty directories, so a folder that still holds a kept file,
        // e.g. callshow/video holding the saved video, stays together with its parents.
        file.delete()
    }

    /**
     * Posted with a 3000 ms delay from both confirmation listeners; it resets data first and then
     * pops every activity tracked by ActivityUtil.
     */
    private val mGoUnlockTask = Runnable {
        deleteAllLocalData()
        ActivityUtil.getInstance().popAllActivity()
    }


    /**
     * 注销账户2
     */
    fun showUnRegistAccoutTwo() {
        // The dialog is created once and reused on later deregistrations.
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = PlayDeleteDialog(this@PlayProtectActivity, 1)
        }
        unRegistAccountDialogTwo!!.setSureListen(object : PlayDeleteDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@PlayProtectActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                exitHandler.postDelayed(mGoUnlockTask, 3000)
            }
        })
        unRegistAccountDialogTwo!!.show()
    }
    override fun startObserve() {
        // configValue is parsed as JSON into PlayUpdateInfoBean before the status is checked.
        mViewModel?.updateLiveData?.observe(this@PlayProtectActivity, Observer {
            val updateInfo= Gson().fromJson(it.configValue,PlayUpdateInfoBean::class.java)
            // With status 1 a dialog is shown only if versionId is present and isUpdata accepts it
            // against the installed version; if updateInfo or versionId is null nothing is shown
            // at all.
            if (it.status==1){
                if (updateInfo != null && updateInfo.versionId != null) {
                    if (PlayAppSizeUtils.isUpdata(
                            PlayAppUtils.getAppVersionName(),
                            updateInfo.versionId!!
                    )
                    ) {
                        versionDialog = PlayFxVersionDialog(
                                this@PlayProtectActivity,
                                updateInfo.versionId!!,
                                updateInfo.versionBody!!,
                                updateInfo.downloadUrl!!,
                                updateInfo.mustUpdate!!
                        )
                        // The dialog gets the version, notes, download URL and mustUpdate flag
                        // taken from the parsed config.
                        versionDialog!!.show()
                    } else {
                        PlayToastUtils.showShort("您已是最新版本")
                    }
                }
            }else{
                // Any status other than 1 is reported the same way as having the latest version.
                PlayToastUtils.showShort("您已是最新版本")
            }



        })
    }

}
