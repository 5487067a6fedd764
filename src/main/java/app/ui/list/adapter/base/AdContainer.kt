package app.ui.list.adapter.base

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Each default factory builds a new module around the given adapter on every call.
 */
interface AdContainer {
    fun createAdLoader(baseQuickAdapter: BaseQuickAdapter<*, *>): app.ui.list.adapter.base.module.AdLoaderModule {
        return app.ui.list.adapter.base.module.AdLoaderModule(baseQuickAdapter)
    }
    fun createAccountInfoCallback(baseQuickAdapter: BaseQuickAdapter<*, *>): app.ui.list.adapter.base.module.AccountInfoModule {
        return app.ui.list.adapter.base.module.AccountInfoModule(baseQuickAdapter)
    }
    fun createAdContainer(baseQuickAdapter: BaseQuickAdapter<*, *>): app.ui.list.adapter.base.module.AdContainerModule {
        return app.ui.list.adapter.base.module.AdContainerModule(baseQuickAdapter)
    }
}
