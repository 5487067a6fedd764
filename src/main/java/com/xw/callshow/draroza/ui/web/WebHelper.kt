/*
 * Starts the app's web screens by packing an address, a title and optionally a type into Intent
 * extras under the ARG_ keys that PlayUserActivity reads back.
 */
package com.xw.callshow.draroza.ui.web

import android.content.Context
import android.content.Intent

object WebHelper {

    const val ARG_URL = "url"
    const val ARG_TITLE = "title"
    const val ARG_TYPE = "type"
    const val VIP_URL = "https://vip.example/yql?version=0.3"

    fun showWeb(context: Context?, url: String?, title: String?) {
        val intent = Intent().apply {
            putExtra(ARG_URL, url)
            putExtra(ARG_TITLE, title)
        }
        // context must be non-null, because the !! throws otherwise; no type extra is sent from
        // here.
        intent.setClass(context!!, PlayH5Activity::class.java)
        context.startActivity(intent)
    }

    /**
     * The default type of 0 makes PlayUserActivity fetch the agreement list on every open; pass a
     * nonzero type to use stored addresses.
     */
    fun showAgreementPage(context: Context?, url: String?, title: String?,type: Int = 0) {
        val intent = Intent().apply {
            putExtra(ARG_URL, url)
            putExtra(ARG_TITLE, title)
            putExtra(ARG_TYPE, type)
        }
        intent.setClass(context!!, PlayUserActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * Hooks for the start, completion and failure of a load, each given the address.
     */
    interface WebLoadCallBack {
        fun loadBefore(url: String?)

        fun loadComplete(url: String?)

        fun loadError(url: String?)
    }


    /**
     * Implements every hook as an empty method.
     */
    class SimpleWebLoadCallBack : WebLoadCallBack {
        override fun loadBefore(url: String?) {

        }

        override fun loadComplete(url: String?) {

        }

        override fun loadError(url: String?) {

        }
    }
}
