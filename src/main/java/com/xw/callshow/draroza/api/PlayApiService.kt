/*
 * Declares the app's Retrofit endpoints as suspend functions, so each call must run inside a
 * coroutine. GET endpoints take a query map and return their bean directly. POST endpoints return
 * a PlayApiResponse, and its apiData must be called to turn a non-200 code into PlayApiException.
 * Paths are relative and resolve against the base URL of the Retrofit instance that builds the
 * service.
 */
package com.xw.callshow.draroza.api

import com.xw.callshow.draroza.bean.PlayAgreementResponse
import com.xw.callshow.draroza.bean.PlayColumnListBean
import com.xw.callshow.draroza.bean.PlayColumnSubBean
import com.xw.callshow.draroza.bean.PlayFeedbackBean
import com.xw.callshow.draroza.bean.PlayPhoneAddressBean
import com.xw.callshow.draroza.bean.PlayRmSearchBean
import com.xw.callshow.draroza.bean.PlayUpdateBean
import com.xw.callshow.draroza.bean.PlayUpdateRequest
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.xw.callshow.draroza.bean.PlayVideoSubBean

import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Body

// Kotlin would write Map<String, Any?> as Map<String, ?>, which Retrofit refuses.
@JvmSuppressWildcards
interface PlayApiService {
     /**
      * Retrofit throws IllegalArgumentException for a null map or a null entry value, so only
      * non-null pairs can be passed.
      */
     @GET("p/q_colres")
    suspend fun getColumnList(@QueryMap params: Map<String, Any?>?): PlayColumnListBean


    @GET("p/q_colres_vr")
    suspend fun getVideoList(@QueryMap params: Map<String, Any?>?): PlayVideoListBean


    @GET("p/q_skw")
    suspend fun getRmSearchList(@QueryMap params: Map<String, Any?>?): PlayRmSearchBean

    @GET("p/q_col_sub")
    suspend fun getVideoSub(@QueryMap params: Map<String, Any?>?): PlayVideoSubBean

    /**
     * Same path as getVideoSub; only the bean the response is parsed into differs.
     */
    @GET("p/q_col_sub")
    suspend fun getColumnSub(@QueryMap params: Map<String, Any?>?): PlayColumnSubBean

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body params: PlayFeedbackBean): PlayApiResponse<String>

    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): PlayApiResponse<List<PlayAgreementResponse>>

    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(
        @Body params: PlayUpdateRequest
    ): PlayApiResponse<PlayUpdateBean>

    @GET("p/search")
    suspend fun getSearchLbList(@QueryMap params: Map<String, Any?>?): PlayColumnListBean

    @GET("phonearea.php")
    suspend fun getPhoneAddress(@QueryMap params: Map<String, Any?>?): PlayPhoneAddressBean

}
