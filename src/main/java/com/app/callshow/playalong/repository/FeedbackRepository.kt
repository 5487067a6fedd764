/*
 * Passes play feedback to a remote data source through a single suspend call and returns that
 * source's result to the caller.
 */
package com.app.callshow.playalong.repository

import com.xw.callshow.draroza.bean.PlayFeedbackBean
import com.xw.callshow.draroza.bean.PlayResultData

class FeedbackRepository(feedbackRemoteDataSource: FeedbackRemoteDataSource) {

    private val feedbackRemoteDataSource: FeedbackRemoteDataSource

    init {
        this.feedbackRemoteDataSource = feedbackRemoteDataSource
    }

    /**
     * Suspends until the data source answers and returns its result unaltered, whether it is a
     * success or not.
     */
    suspend fun feedback(bean: PlayFeedbackBean): PlayResultData<String?> {
        val result = feedbackRemoteDataSource.feedback(bean)
        if (result is PlayResultData.Success) {
        }
        return result
    }
}
