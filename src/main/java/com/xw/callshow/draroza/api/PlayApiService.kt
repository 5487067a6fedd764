package com.xw.callshow.draroza.api

import com.xw.callshow.draroza.bean.PlayAgreementResponse
import com.xw.callshow.draroza.bean.PlayColumnListBean
import com.xw.callshow.draroza.bean.PlayColumnSutBean
import com.xw.callshow.draroza.bean.PlayFeedbackBean
import com.xw.callshow.draroza.bean.PlayPhoneAddressBean
import com.xw.callshow.draroza.bean.PlayRmSearchBean
import com.xw.callshow.draroza.bean.PlayUpdateBean
import com.xw.callshow.draroza.bean.PlayUpdateRequest
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.bean.PlayVideoSubBean

import u3055u3051u3054u3054u3052u3055u3055u3055u3053.u3052u3054u3055u3051u3052u3055u3052u3051u3052.u3055u3055u3054u3051_2
import u3055u3051u3054u3054u3052u3055u3055u3055u3053.u3052u3054u3055u3051u3052u3055u3052u3051u3052.u3051u3055u3054u3055u3055u3051u3052u3052_2
import u3055u3051u3054u3054u3052u3055u3055u3055u3053.u3052u3054u3055u3051u3052u3055u3052u3051u3052.u3052u3052u3055u3055u3054u3055
import u3055u3051u3054u3054u3052u3055u3055u3055u3053.u3052u3054u3055u3051u3052u3055u3052u3051u3052.u3052u3051u3051u3053u3053u3052u3051u3052

interface PlayApiService {
     @u3051u3055u3054u3055u3055u3051u3052u3052_2("p/q_colres")
    suspend fun getColumnList(@u3052u3052u3055u3055u3054u3055 params: Map<String, Any?>?): PlayColumnListBean


    @u3051u3055u3054u3055u3055u3051u3052u3052_2("p/q_colres_vr")
    suspend fun getVideoList(@u3052u3052u3055u3055u3054u3055 params: Map<String, Any?>?): PlayVideoListBean


    @u3051u3055u3054u3055u3055u3051u3052u3052_2("p/q_skw")
    suspend fun getRmSearchList(@u3052u3052u3055u3055u3054u3055 params: Map<String, Any?>?): PlayRmSearchBean

    /**
     * Same path as getColumnSub; only the bean the response is parsed into differs.
     */
    @u3051u3055u3054u3055u3055u3051u3052u3052_2("p/q_col_sub")
    suspend fun getVideoSub(@u3052u3052u3055u3055u3054u3055 params: Map<String, Any?>?): PlayVideoSubBean

    @u3051u3055u3054u3055u3055u3051u3052u3052_2("p/q_col_sub")
    suspend fun getColumnSub(@u3052u3052u3055u3055u3054u3055 params: Map<String, Any?>?): PlayColumnSutBean

    /**
     * The endpoints from here on return the PlayApiResponse wrapper, so callers must call
     * apiData() to turn a non-200 code into PlayApiException. The map-based calls return bare
     * beans with no such check.
     */
    @u3055u3055u3054u3051_2("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@u3052u3051u3051u3053u3053u3052u3051u3052 params: PlayFeedbackBean): PlayApiResponse<String>

    /**
     * Takes no arguments; data may be null, so the list can be absent as well as empty.
     */
    @u3055u3055u3054u3051_2("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): PlayApiResponse<List<PlayAgreementResponse>>

    @u3055u3055u3054u3051_2("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(
        @u3052u3051u3051u3053u3053u3052u3051u3052 params: PlayUpdateRequest
    ): PlayApiResponse<PlayUpdateBean>

    /**
     * Search results are parsed into PlayColumnListBean, the same type as getColumnList.
     */
    @u3051u3055u3054u3055u3055u3051u3052u3052_2("p/search")
    suspend fun getSearchLbList(@u3052u3052u3055u3055u3054u3055 params: Map<String, Any?>?): PlayColumnListBean

    @u3051u3055u3054u3055u3055u3051u3052u3052_2("phonearea.php")
    suspend fun getPhoneAddreess(@u3052u3052u3055u3055u3054u3055 params: Map<String, Any?>?): PlayPhoneAddressBean

}
