/*
 * Base RecyclerView adapter that reads its list live and leaves holder creation and binding to
 * subclasses. onCreateViewHolder records the parent and its context before calling onCreateHolder,
 * so subclasses can inflate with getViewByRes from there. Changes to the list show only after a
 * notify call, since nothing here observes the list.
 */
package com.xw.callshow.draroza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter over a list it reads live; subclasses make and fill the holders. */
abstract class PlayBaseRecAdapter<T, VH : RecyclerView.ViewHolder>(private val list: MutableList<T>?) :
    RecyclerView.Adapter<VH>() {
    /**
     * Set only in onCreateViewHolder. Reading it, or calling getViewByRes, before the first holder
     * is made throws.
     */
    lateinit var context: Context
    private var parent: ViewGroup? = null

    abstract fun onCreateHolder(): VH

    abstract fun onHolder(holder: VH?, bean: T?, position: Int)

    /**
     * Inflates against the last parent without attaching to it, so the layout's own params are
     * applied.
     */
    fun getViewByRes(@LayoutRes id: Int): View = LayoutInflater.from(context).inflate(id, parent, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        this.parent = parent
        return onCreateHolder()
    }

    /**
     * A null list or an out-of-range position passes null as bean.
     */
    override fun onBindViewHolder(holder: VH, position: Int) = onHolder(holder, list?.getOrNull(position), position)

    override fun getItemCount() = list?.size ?: 0
}
