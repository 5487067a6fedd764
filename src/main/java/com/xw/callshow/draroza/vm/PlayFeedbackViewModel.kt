/*
 * Sends a feedback bean through the repository off the main thread, then publishes a user-facing
 * outcome message to whoever observes result.
 */
package com.xw.callshow.draroza.vm

import androidx.lifecycle.MutableLiveData
import com.app.callshow.playalong.repository.FeedbackRepository
import com.xw.callshow.draroza.bean.PlayFeedbackBean
import com.xw.callshow.draroza.bean.PlayResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlayFeedbackViewModel(private val repository: FeedbackRepository) : PlayBaseViewModel() {
    val result = MutableLiveData<String>()

    fun getFeedback(bean: PlayFeedbackBean) = launchUI {
        // The repository call runs on the IO dispatcher, and launchUI resumes on Main, so
        // result.value can be set directly without postValue.
        val r = withContext(Dispatchers.IO) { repository.feedback(bean) }
        // Any outcome other than Success, Error included, maps to the try-again message.
        result.value = if (r is PlayResultData.Success) "提交成功" else "提交失败，请稍后再试"
    }
}
