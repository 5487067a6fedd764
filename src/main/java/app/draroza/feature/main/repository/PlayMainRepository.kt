/*
 * Forwards an update request to a data source and returns its result unchanged.
 */
package app.draroza.feature.main.repository

import com.xw.callshow.draroza.bean.PlayResultData
import com.xw.callshow.draroza.bean.PlayUpdateBean
import com.xw.callshow.draroza.bean.PlayUpdateRequest

class PlayMainRepository(private val mainDatasource: MainDataSource) {

    /**
     * Suspends until fetchUpdate finishes; also hands back that same result, so callers get
     * whatever the data source produced.
     */
    suspend fun getUpdate(request: PlayUpdateRequest): PlayResultData<PlayUpdateBean> = mainDatasource.fetchUpdate(request).also {
        if (it is PlayResultData.Success) {

        }
    }

}
