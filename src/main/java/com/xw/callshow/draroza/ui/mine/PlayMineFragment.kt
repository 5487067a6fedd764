/*
 * Builds a settings-style screen of eight rows, each bound through PlayRxUtils.doubleClick to a
 * handler that hands its action to loadGGVideo on the host activity. The actions open activities,
 * log MobclickAgent events or show agreement pages through WebHelper. One row goes through
 * checkAndRequestPermission, which asks RxPermissions for external storage read and write access,
 * then opens LocalVideoListActivity or shows PlayPermissionWarningDialog. BasePlayFragment calls
 * the setLayoutResId, initView and initData hooks.
 */
package com.xw.callshow.draroza.ui.mine

import android.Manifest.permission
import android.annotation.SuppressLint
import app.draroza.feature.main.ads.loadGGVideo
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.dialog.PlayPermissionWarningDialog
import com.xw.callshow.draroza.phonecall.LocalVideoListActivity
import com.xw.callshow.draroza.ui.base.BasePlayFragment
import com.xw.callshow.draroza.ui.web.WebHelper
import com.xw.callshow.draroza.util.PlayMmkvUtil
import com.xw.callshow.draroza.util.PlayRxUtils
import kotlinx.android.synthetic.main.fragment_play_mine.*
import org.jetbrains.anko.support.v4.startActivity

class PlayMineFragment:BasePlayFragment(){

    /**
     * Supplies the layout that holds every rl_ row used in initView through the kotlinx synthetic
     * import.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_play_mine
    }

    override fun initView() {

        // Writes true under the isFirst4 key each time initView runs, so the stored value stays
        // true once this screen has been shown.
        PlayMmkvUtil.set("isFirst4",true)

        // Every entry below runs its action only through the loadGGVideo ad gate on the host activity,
        // so no page opens and no event is logged unless that block is run.
        PlayRxUtils.doubleClick(rl_call_show, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGVideo {
                    startActivity<PlayCallHistoryActivity>()
                }
            }
        })
        PlayRxUtils.doubleClick(rl_set_local, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGVideo {
                    // Storage access is requested only inside the gated block, so the permission
                    // prompt follows loadGGVideo rather than the tap itself.
                    checkAndRequestPermission()
                }
            }
        })
        PlayRxUtils.doubleClick(rl_setting, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGVideo {
                    startActivity<PlayProtectActivity>()
                }
            }
        })
        PlayRxUtils.doubleClick(rl_xy, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGVideo {
                    MobclickAgent.onEvent(context, "yhxy")
                    // The key and title passed here select which agreement page WebHelper shows;
                    // the privacy row below uses the same call with its own pair.
                    WebHelper.showAgreementPage(context, "user_agreement","用户协议")
                }
            }
        })
        PlayRxUtils.doubleClick(rl_ys, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGVideo {
                    MobclickAgent.onEvent(context, "ysxy")
                    WebHelper.showAgreementPage(context, "privacy_agreement","隐私协议")
                }
            }
        })
        PlayRxUtils.doubleClick(rl_gywm, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGVideo {
                    MobclickAgent.onEvent(activity, "gywm")
                    startActivity<PlayAboutUsActivity>()
                }
            }
        })
        PlayRxUtils.doubleClick(rl_lxkf_mine, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGVideo {
                    MobclickAgent.onEvent(activity, "lxkf")
                    startActivity<PlayContactActivity>()
                }
            }
        })
        PlayRxUtils.doubleClick(rl_yjfk_mine, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGVideo {
                    MobclickAgent.onEvent(activity, "yjfk")
                    startActivity<PlayFeedbackActivity>()
                }
            }
        })
    }

    //检测并请求权限
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        // requestEachCombined emits one result for both permissions together.
        RxPermissions(this).requestEachCombined(permission.WRITE_EXTERNAL_STORAGE,permission.READ_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (permission.granted) {
                    // Reached only when the combined result reports granted, meaning both storage
                    // permissions were given.
                    startActivity<LocalVideoListActivity>()
                } else {
                    // Refusing either permission, or both, lands here and shows the warning dialog
                    // instead of the video list.
                    PlayPermissionWarningDialog(requireActivity()).show()
                }
            }
    }

    /**
     * Left empty because every row is bound in initView and nothing is loaded up front.
     */
    override fun initData() {
    }
}
