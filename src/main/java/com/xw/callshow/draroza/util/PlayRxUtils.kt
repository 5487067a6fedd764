/*
 * Wraps RxBinding click streams so that a view's callback fires at most once per two-second
 * window.
 */
package com.xw.callshow.draroza.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import rx.functions.Action1
import java.util.concurrent.TimeUnit

object PlayRxUtils {
    /**
     * 点击事件
     *
     * @param view    必须
     * @param onEvent 事件监听
     */
    fun doubleClick(view: View, onEvent: OnEvent) {
        // throttleFirst passes the first click and drops any further clicks for the next 2
        // seconds. The subscription is not returned, so callers cannot unsubscribe it through this
        // method.
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe(Action1<Void> {
                onEvent.onEventClick()
            })
    }

    /**
     * 点击事件监听
     */
    interface OnEvent {
        /**
         * Rxbing双击点击监听
         */
        fun onEventClick()
    }
}
