// Stand-in for the ringtone-video provider's account SDK (a sign-in service, not rebuilt): always calls
// back, with the app key of the setting `play.appkey` (empty when unset).
@file:JvmName("AccountSdk")
package com.sdk.account

fun getAccountInfo(appSource: String, flag: Boolean, callback: CallshowInfroCallback) {
    callback.callshowInfro(System.getProperty("play.appkey", ""))
}
