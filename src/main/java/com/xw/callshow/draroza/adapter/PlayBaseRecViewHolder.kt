/*
 * Open base ViewHolder that adds nothing to RecyclerView.ViewHolder.
 */
package com.xw.callshow.draroza.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class PlayBaseRecViewHolder(view: View) : RecyclerView.ViewHolder(view)
