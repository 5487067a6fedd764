/*
 * Sends feedback and asks for update information at NEW_URL, turning the server's code, data and
 * message envelope into PlayResultData. Each request has a raw form, requestFeedback or
 * updateStatus, that builds a fresh client and maps the code, and a wrapped form, feedback or
 * getUpdateStatus, that runs the raw form inside safeApiCall. Exceptions from a raw form reach its
 * caller unchanged, while the wrapped forms hand them to safeApiCall.
 */
package com.app.callshow.playalong.repository

import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.api.NEW_URL
import com.xw.callshow.draroza.bean.PlayFeedbackBean
import com.xw.callshow.draroza.bean.PlayResultData
import com.xw.callshow.draroza.bean.PlayUpdateBean
import com.xw.callshow.draroza.bean.PlayUpdateRequest
import com.xw.callshow.draroza.util.safeApiCall

import java.io.IOException

class FeedbackRemoteDataSource {
    /**
     * Wrapped form of updateStatus with the same result type, so a Success here may also hold
     * null.
     */
    suspend fun getUpdateStatus(request: PlayUpdateRequest): PlayResultData<PlayUpdateBean?> {
        return safeApiCall { updateStatus(request) }
    }

    suspend fun requestFeedback(bean: PlayFeedbackBean): PlayResultData<String?> {
        val service = PlayCommonRetrofitClient(NEW_URL).service
        val response = service.getFeedResult(bean)
        // Only code 200 counts as success. A null data field still comes back as Success, so
        // callers must handle null.
        return if (response.code == 200) {
            PlayResultData.Success(response.data)
        } else {
            // The server message is appended with no separator after the fixed text.
            PlayResultData.Error(IOException("Failed to get feedback" + response.message))
        }
    }

    suspend fun updateStatus(request: PlayUpdateRequest): PlayResultData<PlayUpdateBean?> {
        // A new client is built on every call, always for NEW_URL.
        val service = PlayCommonRetrofitClient(NEW_URL).service
        val bean = service.getUpdate(request)
        // Same rule as feedback: only 200 succeeds, and a Success may carry null data.
        return if (bean.code == 200) {
            PlayResultData.Success(bean.data)
        } else {
            // The error text is the fixed prefix followed directly by the server message, with no
            // space between.
            PlayResultData.Error(IOException("Failed to " + bean.message))
        }
    }

    /**
     * Wrapped form of requestFeedback, matching getUpdateStatus above.
     */
    suspend fun feedback(bean: PlayFeedbackBean): PlayResultData<String?> {
        return safeApiCall { requestFeedback(bean) }
    }
}
