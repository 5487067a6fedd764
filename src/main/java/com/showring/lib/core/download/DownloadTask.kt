/*
 * State of one download shared between threads: the worker writes progress and reads cancelled,
 * which another thread may set.
 */
package com.showring.lib.core.download

import java.io.File

/** One download: its address, target file and progress 0..100. */
class DownloadTask(val url: String, val file: File) {
    @Volatile
    var progress: Float = 0f
    @Volatile
    var cancelled = false
}
