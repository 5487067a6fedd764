package app.ui.list.adapter.base

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Each default factory builds a new module around the given adapter on every call.
 */
interface AdContainer {
    fun createAdLoader(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseLoadMoreModule {
        return com.chad.library.adapter.base.module.BaseLoadMoreModule(baseQuickAdapter)
    }
    fun createAccountInfoCallback(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseUpFetchModule {
        return com.chad.library.adapter.base.module.BaseUpFetchModule(baseQuickAdapter)
    }
    fun createAdContainer(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseDraggableModule {
        return com.chad.library.adapter.base.module.BaseDraggableModule(baseQuickAdapter)
    }
}
