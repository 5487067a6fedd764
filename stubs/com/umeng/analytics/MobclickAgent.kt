// Stand-in for Umeng analytics (an analytics service, not rebuilt): logs each event and sends nothing.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context?, eventId: String) { Log.d("MobclickAgent", "event $eventId") }
}
