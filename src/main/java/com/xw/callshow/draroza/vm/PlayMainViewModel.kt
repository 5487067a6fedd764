/*
 * Fetches update info from the repository on the IO dispatcher. A success result is published to
 * updateLiveData. Any other result only shows a toast saying the app is already the latest
 * version.
 */
package com.xw.callshow.draroza.vm

import androidx.lifecycle.MutableLiveData

import com.xw.callshow.draroza.bean.PlayUpdateBean
import com.xw.callshow.draroza.bean.PlayUpdateRequest
import com.xw.callshow.draroza.bean.PlayResultData
import com.xw.callshow.draroza.util.PlayToastUtils

import app.draroza.feature.main.repository.PlayMainRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlayMainViewModel(mainRepository: PlayMainRepository) : PlayBaseViewModel() {
    private val repository: PlayMainRepository = mainRepository;
    val updateLiveData = MutableLiveData<PlayUpdateBean>()

    fun getMainUpdate( body: PlayUpdateRequest) = launchUI {
        val response = withContext(Dispatchers.IO) {
            repository.getUpdate(body)
        }
        // Setting value rather than calling postValue means the launchUI coroutine must be running
        // on the main thread here.
        if (response is PlayResultData.Success) {
            updateLiveData.value = response.data
        } else {
            PlayToastUtils.showShort("您已是最新版本")
        }
    }
}
