// Stand-in for SmartRefreshLayout 1.x: wraps one scrolling child; pulling down at its top calls
// onRefresh, reaching the end of the list calls onLoadMore; finish* end them.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {
    private var listener: OnRefreshLoadMoreListener? = null
    private var loadMoreEnabled = true
    var isRefreshing = false; private set
    var isLoading = false; private set
    private var downY = 0f
    private val slop = ViewConfiguration.get(context).scaledTouchSlop

    private val scrollWatcher = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && !rv.canScrollVertically(1)) loadMore()
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? RecyclerView)?.addOnScrollListener(scrollWatcher)
    }

    fun setOnRefreshLoadMoreListener(l: OnRefreshLoadMoreListener?): RefreshLayout { listener = l; return this }

    /**
     * This stub calls onRefresh at once, with no header animation. SmartRefreshLayout animates its
     * header first and calls onRefresh afterwards.
     */
    fun autoRefresh(): Boolean {
        if (isRefreshing) return false
        isRefreshing = true
        listener?.onRefresh(this)
        return true
    }

    fun loadMore(): Boolean {
        if (!loadMoreEnabled || isLoading || isRefreshing) return false
        isLoading = true
        listener?.onLoadMore(this)
        return true
    }

    /**
     * The state ends at once here, whereas SmartRefreshLayout closes its header after a short
     * delay.
     */
    override fun finishRefresh(): RefreshLayout { isRefreshing = false; return this }
    override fun finishLoadMore(): RefreshLayout { isLoading = false; return this }
    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout { loadMoreEnabled = enabled; return this }

    private fun contentAtTop() = getChildAt(0)?.canScrollVertically(-1) != true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> return ev.y - downY > slop && contentAtTop()
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP && ev.y - downY > slop * 4) autoRefresh()
        return true
    }
}
