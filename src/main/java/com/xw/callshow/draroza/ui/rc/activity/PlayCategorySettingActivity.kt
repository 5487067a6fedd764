/*
 * Shows a three-column grid of schedule categories where the user can pick one, add a custom one
 * or rename a stored one, and returns the choice to the caller. The caller passes the current
 * selection through the companion fields in actionStart, because the launching intent carries no
 * extras. initView reads those fields, and every tile tap rewrites them. initData fills one list
 * with six fixed tiles followed by the custom categories stored in ScheduleUtils, and that same
 * list backs the adapter. Saving sends categoryId and categoryString back as result extras.
 * Cancelling finishes with no result, but the companion fields keep any tile tapped in the
 * meantime.
 */
package com.xw.callshow.draroza.ui.rc.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.ui.base.BasePlayActivity
import com.xw.callshow.draroza.ui.rc.CategorySettingBean
import com.xw.callshow.draroza.ui.rc.ScheduleUtils
import com.xw.callshow.draroza.ui.rc.adapter.PlayCategorySettingAdapter
import com.xw.callshow.draroza.ui.rc.dialog.CustomCategoryDialog
import com.xw.callshow.draroza.ui.rc.dialog.UpdateCategoryDialog
import com.xw.callshow.draroza.util.PlayRxUtils
import com.xw.callshow.draroza.util.PlayStatusBarUtil
import kotlinx.android.synthetic.main.activity_play_rc_category_setting.*
import org.greenrobot.eventbus.EventBus

/**
 * 日程分类设置
 */
class PlayCategorySettingActivity : BasePlayActivity() {
    companion object {

        /**
         * Stays -1 until actionStart sets it, and -1 matches no tile because grid positions start
         * at 0.
         */
        var categoryId = -1
        var categoryString = ""

        /**
         * Stores the selection in the companion fields before launching, because the activity
         * reads them instead of intent extras. The result reaches the caller's onActivityResult
         * under the given requestCode.
         */
        fun actionStart(activity: Activity, requestCode: Int, id:Int, category: String) {
            categoryId = id
            categoryString = category

            val intent = Intent(activity, PlayCategorySettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_play_rc_category_setting

    private var customCategoryDialog: CustomCategoryDialog? = null
    private var updateCategoryDialog: UpdateCategoryDialog? = null
    private var categorySettingAdapter: PlayCategorySettingAdapter = PlayCategorySettingAdapter()

    /**
     * Indexes 0 to 5 are the fixed tiles and higher indexes are custom categories. A new custom
     * tile's id equals its index, so position and id line up as long as the stored order matches.
     */
    var categorySettingList: MutableList<CategorySettingBean>  = ArrayList()

    override fun initData() {

        categorySettingList.add(
            CategorySettingBean(
                0, R.drawable.bg_select_category_custom, "自定义"
            )
        )
        categorySettingList.add(
            CategorySettingBean(
            1, R.drawable.bg_select_category_life, "生活"
            )
        )
        categorySettingList.add(CategorySettingBean(
            2, R.drawable.bg_select_category_birthday, "生日"
        ))
        categorySettingList.add(CategorySettingBean(
            3, R.drawable.bg_select_category_work, "工作"
        ))
        categorySettingList.add(CategorySettingBean(
            4, R.drawable.bg_select_category_study, "学习"
        ))
        categorySettingList.add(CategorySettingBean(
            5, R.drawable.bg_select_category_recreation, "娱乐"
        ))

        // Stored custom categories follow the six fixed tiles, so the first one sits at position
        // 6.
        categorySettingList.addAll(ScheduleUtils.getCategoryList())
        categorySettingAdapter.setList(categorySettingList)
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        // 设置NoActionBar标题栏
        PlayStatusBarUtil.setPaddingSmart(this, rl_category_top)
        PlayStatusBarUtil.darkMode(this, true)

        tv_cancel.setOnClickListener {
            finish()
        }

        // 保存
        PlayRxUtils.doubleClick(tv_right_title, object : PlayRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent()
                // Returns whatever the companion fields hold, which is still the caller's original
                // value if no tile was tapped.
                intent.putExtra("categoryId", categoryId)
                intent.putExtra("categoryString", categoryString)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        // 日程分类
        category_setting_recycler.layoutManager = GridLayoutManager(this, 3)
        category_setting_recycler.adapter = categorySettingAdapter
        // 修改选择框样式状态
        categorySettingAdapter.categoryId = categoryId
        categorySettingAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // 自定义
                if (position == 0) {
                    // Tile 0 adds a category rather than selecting one. The check allows adding
                    // while the list has at most 20 entries, so the list can reach 21: six fixed
                    // plus 15 custom.
                    if (categorySettingList.size > 20) {
                        Toast.makeText(this@PlayCategorySettingActivity, "自定义已达上限", Toast.LENGTH_SHORT).show()
                    } else {
                        customCategoryDialog = CustomCategoryDialog(this@PlayCategorySettingActivity)
                        customCategoryDialog?.setOnSelectButtonListener(object : CustomCategoryDialog.OnSelectButtonListener {
                            override fun sure(category: String) {
                                // The new id is the list size before adding, which is also the
                                // index the tile gets. For example, with six fixed and two custom
                                // tiles the new one gets id 8 at position 8.
                                val settingBean = CategorySettingBean(
                                    categorySettingList.size,
                                    R.drawable.bg_select_category_custom,
                                    category
                                )
                                // 保存记录
                                ScheduleUtils.insertCategory(settingBean)
                                categorySettingList.add(settingBean)
                                // Re-sets the same list so the adapter shows the new tile; the new
                                // category is not selected.
                                categorySettingAdapter.setList(categorySettingList)
                            }
                        })
                        customCategoryDialog?.show()
                        categorySettingAdapter.notifyItemChanged(0)
                    }
                } else {
                    // The selection uses the grid position as the id, not the bean's own id field.
                    categoryId = position
                    categoryString = categorySettingAdapter.data[position].data
                    categorySettingAdapter.categoryId = categoryId
                    categorySettingAdapter.notifyDataSetChanged()
                }

            }
        })

        categorySettingAdapter.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ): Boolean {
                // Only custom tiles past the six fixed ones can be edited. A long press on a fixed
                // tile does nothing except being consumed.
                if (position > 5) {
                    updateCategoryDialog = UpdateCategoryDialog(this@PlayCategorySettingActivity,
                        categorySettingAdapter.data[position]
                    )
                    updateCategoryDialog?.setOnSelectButtonListener(object : UpdateCategoryDialog.OnSelectButtonListener {
                        override fun sure(category: CategorySettingBean) {
                            // 保存记录
                            ScheduleUtils.updateCategory(category)

                            // Rebuilds the list from scratch so the edited category is reloaded
                            // from ScheduleUtils after updateCategory.
                            categorySettingList.clear()
                            // 修改重新插入
                            categorySettingList.add(
                                CategorySettingBean(
                                    0, R.drawable.bg_select_category_custom, "自定义"
                                )
                            )
                            categorySettingList.add(
                                CategorySettingBean(
                                    1, R.drawable.bg_select_category_life, "生活"
                                )
                            )
                            categorySettingList.add(
                                CategorySettingBean(
                                    2, R.drawable.bg_select_category_birthday, "生日"
                                )
                            )
                            categorySettingList.add(
                                CategorySettingBean(
                                    3, R.drawable.bg_select_category_work, "工作"
                                )
                            )
                            categorySettingList.add(
                                CategorySettingBean(
                                    4, R.drawable.bg_select_category_study, "学习"
                                )
                            )
                            categorySettingList.add(
                                CategorySettingBean(
                                    5, R.drawable.bg_select_category_recreation, "娱乐"
                                )
                            )
                            categorySettingList.addAll(ScheduleUtils.getCategoryList())
                            // 刷新
                            categoryId = position
                            // Reads the label from the rebuilt list at the pressed position, so
                            // the edited category becomes the selection if it reloads at the same
                            // index.
                            categoryString = categorySettingList[position].data
                            categorySettingAdapter.categoryId = categoryId
                            categorySettingAdapter.setList(categorySettingList)

                            // 广播修改后的分类
                            EventBus.getDefault().post(category)
                        }
                    })
                    updateCategoryDialog?.show()
                }
                // The long press is consumed, so releasing it does not also click the tile.
                return true
            }
        })
    }

}
