/*
 * Default factories that wrap a BaseQuickAdapter in the library's load-more, up-fetch and drag
 * modules; an implementing adapter can override any of them to return a module of its own.
 */
package app.ui.list.adapter.base

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Each default factory builds a new module around the given adapter on every call.
 */
interface QuickAdapterModules {
    /**
     * Callers should keep the returned module, since a second call gives another instance rather
     * than the first one.
     */
    fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseLoadMoreModule {
        return com.chad.library.adapter.base.module.BaseLoadMoreModule(baseQuickAdapter)
    }
    fun addUpFetchModule(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseUpFetchModule {
        return com.chad.library.adapter.base.module.BaseUpFetchModule(baseQuickAdapter)
    }
    fun addDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseDraggableModule {
        return com.chad.library.adapter.base.module.BaseDraggableModule(baseQuickAdapter)
    }
}
