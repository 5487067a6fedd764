/*
 * Holds base URLs and host-type codes; getHost maps a code to its URL, and any unknown code falls
 * to null and throws.
 */
package com.xw.callshow.draroza.api

/**
 * 基础请求路径
 */
const val newUrl = "http://app-api.example/"
const val debugUrl = "http://t-app-api.example/"
const val BaseVideoUrl = "https://api.kuyinyun.com/"
const val PhoneAddressUrl = "https://cx.shouji.360.cn/"
const val bd_api = "https://aip.baidubce.com/"
const val IS_DEBUG = false
const val NEW_URL = 1
const val VIDEO_URL = 2
const val PHONE_ADDRESS_URL = 3
const val OTHER_URL = 4

/**
 * Example: getHost(2) gives BaseVideoUrl; getHost(0) throws UninitializedPropertyAccessException.
 */
fun getHost(hostType: Int): String {
    return when (hostType) {
        NEW_URL -> {
            // IS_DEBUG is false, so this returns newUrl.
            if (IS_DEBUG) debugUrl else newUrl
        }

        VIDEO_URL -> {
            BaseVideoUrl
        }


        PHONE_ADDRESS_URL -> {
            PhoneAddressUrl
        }

        OTHER_URL -> {
            bd_api
        }

        else -> null
    } ?: throw UninitializedPropertyAccessException("lateinit property host has not been initialized")
}
