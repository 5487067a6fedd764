// Stand-in for SmartRefreshLayout 1.x (its AndroidX-ready 1.x is not served here): the layout's API.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    fun finishRefresh(): RefreshLayout
    fun finishLoadMore(): RefreshLayout
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout
}
