/*
 * Keeps search history as a JSON string array under the single PlayMmkvUtil key "ssls_lb". Each
 * method reads the whole list, changes it and writes it back. An empty list is stored as an empty
 * string, which getHistoryList reads back as a new empty ArrayList.
 */
package com.xw.callshow.draroza.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PlaySearchHiUtils {
    fun getHistoryList():MutableList<String> {
        val history = PlayMmkvUtil.getString("ssls_lb")
        if (TextUtils.isEmpty(history)) {
            return ArrayList()
        }

        val type = object : TypeToken<List<String>>() {}.type

        // The result is typed as a MutableList so that insertHistory and deleteHistoryList can
        // remove entries in place.
        return Gson().fromJson<MutableList<String>>(history, type)
    }
    fun setHistoryList(list:List<String>) {
        if (list.isEmpty()) {
            PlayMmkvUtil.set("ssls_lb","")
            return;
        }else{
            PlayMmkvUtil.set("ssls_lb",Gson().toJson(list))
        }
    }
    /**
     * Removes every existing entry equal to name, then appends it, so the newest entry is last and
     * never duplicated. For example, [a, b, a] with a inserted becomes [b, a].
     */
    fun insertHistory(name:String){
        val historys=getHistoryList()
        val iterator = historys.iterator()
        while (iterator.hasNext()){
            if (iterator.next()==name) {
                iterator.remove()
            }
        }
        historys.add(name)
        setHistoryList(historys)
    }
    fun clearHistory(){
        PlayMmkvUtil.set("ssls_lb","")
    }

    /**
     * Returns the same list it persisted, with every match for name removed.
     */
    fun deleteHistoryList(name: String):List<String> {
        val historys=getHistoryList()
        val iterator = historys.iterator()
        while (iterator.hasNext()){
            if (iterator.next()==name) {
                iterator.remove()
            }
        }
        setHistoryList(historys)
        return historys
    }

}
