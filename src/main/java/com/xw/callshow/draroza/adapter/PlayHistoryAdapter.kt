/*
 * Binds the call-show history list to grid cells showing a preview image, a name and a marker for
 * the video currently set. An edit flag switches each cell between opening the item and toggling
 * its check box. A check-box change writes isSelected back into the shared list item and notifies
 * the check listener.
 */
package com.xw.callshow.draroza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.showring.lib.core.download.DownloadManager
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.util.PlayMmkvUtil

/**
 * The call-show history grid. It holds the caller's list object. In edit mode each cell shows a
 * check box that marks the item selected; otherwise a tap opens the item.
 */
class PlayHistoryAdapter(private val context: Context, private val list: MutableList<PlayVideoListBean.DataDTO>) :
    RecyclerView.Adapter<PlayHistoryAdapter.Holder>() {

    /**
     * Receives the item's id, or an empty string when the id is null, together with the box that
     * changed.
     */
    interface OnCheckBoxClickListener {
        fun onItemClick(score: String, check: CheckBox)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    private var checkListener: OnCheckBoxClickListener? = null
    private var itemListener: OnItemClickListener? = null
    /**
     * Read at bind time for the box's visibility and on every tap, so the caller must rebind after
     * changing it for the cells to update.
     */
    private var canEdit = false

    fun setOnCheckBoxClickListener(l: OnCheckBoxClickListener) { checkListener = l }
    fun setOnItemClickListener(l: OnItemClickListener) { itemListener = l }
    fun setCanEdit(canEdit: Boolean) { this.canEdit = canEdit }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.iv_img)
        val name: TextView = view.findViewById(R.id.tv_msg)
        val check: CheckBox = view.findViewById(R.id.cb_select)
        val current: View = view.findViewById(R.id.iv_select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.play_item_history, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        Glide.with(context).load(item.pvurl).into(holder.img)
        holder.name.text = item.nm
        // An item is marked current when its download file path equals the path stored under
        // CallPhoneVideo.
        holder.current.visibility =
            if (DownloadManager.fileName(item.url) == PlayMmkvUtil.getString("CallPhoneVideo")) View.VISIBLE else View.GONE
        // Detached first because the holder may be recycled. Setting isChecked with the previous
        // listener still attached would write this state into another item.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.visibility = if (canEdit) View.VISIBLE else View.GONE
        holder.check.isChecked = item.isSelected == true
        holder.check.setOnCheckedChangeListener { box, checked ->
            item.isSelected = checked
            checkListener?.onItemClick(item.id ?: "", box as CheckBox)
        }
        holder.itemView.setOnClickListener {
            // In edit mode the tap toggles the box, which runs the check listener above. Otherwise
            // adapterPosition gives the cell's current position, which can be NO_POSITION during a
            // layout change.
            if (canEdit) holder.check.toggle() else itemListener?.onItemClick(it, holder.adapterPosition)
        }
    }
}
