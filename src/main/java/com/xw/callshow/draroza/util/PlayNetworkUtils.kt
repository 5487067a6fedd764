/*
 * Reports whether the device has a usable network transport, and wraps suspend API calls so that
 * thrown exceptions come back as PlayResultData.Error values.
 */
package com.xw.callshow.draroza.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.xw.callshow.draroza.app.PlayMyApplication
import com.xw.callshow.draroza.bean.PlayResultData

fun isInternetAvailable(): Boolean {
    val connManager = PlayMyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val networkInfo = connManager?.getNetworkCapabilities(connManager.activeNetwork) ?: return false
        return networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    } else {
        val networkInfo = connManager?.activeNetworkInfo ?: return false
        return networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                networkInfo.type == ConnectivityManager.TYPE_MOBILE
    }
}

suspend fun <T> safeApiCall(call: suspend () -> PlayResultData<T>): PlayResultData<T> {
    return try {
        call()
    } catch (e: Exception) {
        PlayResultData.Error(e)
    }
}
