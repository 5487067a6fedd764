/*
 * Callback set for DownloadManager.download. Calls come in the order onPrepare, onStart,
 * onProgress, then one of onCompleted, onCancel or onError. onAlreadyDownload replaces all of them
 * when the file already exists.
 */
package com.showring.lib.core.download

/** Download callbacks; all do nothing unless overridden. */
abstract class DownloadListener {
    open fun onPrepare(task: DownloadTask?) {}
    open fun onStart(task: DownloadTask?) {}
    open fun onProgress(task: DownloadTask?) {}
    open fun onCompleted(task: DownloadTask?) {}
    open fun onCancel(task: DownloadTask?) {}
    open fun onAlreadyDownload() {}
    open fun onError(task: DownloadTask?, errorCode: Int) {}
    open fun onPause(task: DownloadTask?) {}
}
