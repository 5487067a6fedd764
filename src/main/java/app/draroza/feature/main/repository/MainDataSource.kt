/*
 * Fetches update information from the server at NEW_URL and turns the response envelope into
 * PlayResultData, leaving thrown failures to safeApiCall.
 */
package app.draroza.feature.main.repository

import com.xw.callshow.draroza.api.NEW_URL
import com.xw.callshow.draroza.api.PlayCommonRetrofitClient
import com.xw.callshow.draroza.bean.PlayResultData
import com.xw.callshow.draroza.bean.PlayUpdateBean
import com.xw.callshow.draroza.bean.PlayUpdateRequest
import com.xw.callshow.draroza.util.safeApiCall
import java.io.IOException

class MainDataSource {
    /** Success only for code 200 with data. */
    suspend fun fetchUpdate(request: PlayUpdateRequest): PlayResultData<PlayUpdateBean> = safeApiCall {
        // A new client is built on each call.
        val r = PlayCommonRetrofitClient(NEW_URL).service.getUpdate(request)
        val data = r.data
        // Stricter than FeedbackRemoteDataSource.updateStatus: a 200 whose data is null becomes
        // Error here, with the server message as the IOException text.
        if (r.code == 200 && data != null) PlayResultData.Success(data) else PlayResultData.Error(IOException(r.message))
    }
}
