/*
 * Stores a list of video entries as a Gson JSON array under the "history_manager" key in
 * PlayMmkvUtil. Each operation reads the whole list through getHistoryList, changes it in memory,
 * then writes it back through setHistoryList or stores an empty string. Entries are matched either
 * by id or by the file name that DownloadManager derives from their url.
 */
package com.xw.callshow.draroza.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xw.callshow.draroza.bean.PlayVideoListBean
import com.showring.lib.core.download.DownloadManager

object PlayShowResultUtils {

    /**
     * With three stored entries where only one url's file name equals the "CallPhoneVideo" value,
     * that one entry is written back.
     */
    fun clearHistory() {
        val historyList: MutableList<PlayVideoListBean.DataDTO> = getHistoryList()
        val iterator = historyList.iterator()
        // Keeps only the entry set as the current call video.
        while (iterator.hasNext()) {
            if (DownloadManager.fileName(iterator.next().url) != PlayMmkvUtil.getString("CallPhoneVideo")) {
                iterator.remove()
            }
        }
        // setHistoryList ignores an empty list, so an emptied history is blanked directly.
        if (historyList.isEmpty()) PlayMmkvUtil.set("history_manager", "") else setHistoryList(historyList)
    }

    /**
     * Removes only the last entry whose id matches. It returns true even when nothing matched, and
     * false only when reading, parsing or writing throws.
     */
    fun deleteHistory(bean: PlayVideoListBean.DataDTO): Boolean {
        try {
            val historyList: MutableList<PlayVideoListBean.DataDTO> = getHistoryList()
            var historyEntity: PlayVideoListBean.DataDTO? = null
            for (next in historyList) {
                if (next.id == bean.id) {
                    historyEntity = next
                }
            }
            if (historyEntity != null) {
                historyList.remove(historyEntity)
            }
            if (historyList.size > 0) {
                this.setHistoryList(historyList)
            } else {
                PlayMmkvUtil.set("history_manager", "")
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Compares against the string form of each entry's id. If several entries match, the last one
     * is returned, and null if none do.
     */
    fun findHistoryById(id: String): PlayVideoListBean.DataDTO? {
        val historyList: MutableList<PlayVideoListBean.DataDTO> = getHistoryList()
        var historyEntity: PlayVideoListBean.DataDTO? = null
        if (historyList.size > 0) {
            for (next in historyList) {
                if (TextUtils.equals(id, "${next.id}")) {
                    historyEntity = next
                }
            }
        }
        return historyEntity
    }

    /**
     * The url argument is matched against each stored url's file name, not the full url.
     */
    fun findIdByUrl(url: String): String? {
        val list: MutableList<PlayVideoListBean.DataDTO> = getHistoryList()
        var id: String? = null
        val size = list.size
        if (size > 0) {
            for (historyEntity in list) {
                if (TextUtils.equals(url, DownloadManager.fileName(historyEntity.url))) {
                    id = historyEntity.id
                }
            }
        }
        return id
    }

    /**
     * A missing or empty stored string gives a new empty list instead of parsing.
     */
    fun getHistoryList(): MutableList<PlayVideoListBean.DataDTO> {

        val json = PlayMmkvUtil.getString("history_manager")
        if (TextUtils.isEmpty(json)) {
            return ArrayList()
        }
        val type = object : TypeToken<List<PlayVideoListBean.DataDTO>>() {}.type

        return Gson().fromJson(json, type)
    }

    /**
     * Appends without checking for an existing entry with the same id.
     */
    fun insertHistory(historyEntity: PlayVideoListBean.DataDTO) {
        val historyList = getHistoryList()

        historyList.add(historyEntity)

        this.setHistoryList(historyList)
    }

    fun setHistoryList(list: MutableList<PlayVideoListBean.DataDTO>) {
        // An empty list leaves the previously stored value untouched.
        if (list.isEmpty()) {
            return
        }
        PlayMmkvUtil.set(
            "history_manager",
            Gson().toJson(list)
        )
    }
}
