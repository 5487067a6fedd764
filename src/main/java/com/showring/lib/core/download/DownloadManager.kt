/*
 * Fetches a video into a file named by the MD5 of its address. It streams into a .part file beside
 * the target and renames it on success, so a finished name never holds partial data. download
 * checks the target and a concurrent map of addresses in flight, then runs fetch on a new thread.
 * That thread reports progress and the outcome through DownloadListener and frees the address when
 * done. A caller stops a transfer by setting cancelled on the DownloadTask given to onPrepare.
 */
package com.showring.lib.core.download

import android.os.Environment
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * Downloads call-show videos into <external storage>/callshow/, named by the MD5 of the address;
 * the ring audio cut from a video sits beside it as .m4a.
 */
object DownloadManager {
    const val ERROR_HTTP = 1
    const val ERROR_IO = 2

    /**
     * One OkHttpClient, created on the first download and shared by all transfers.
     */
    private val client by lazy { OkHttpClient() }
    /**
     * Keyed by address. putIfAbsent makes check-and-claim one atomic step, so two simultaneous
     * calls start only one transfer.
     */
    private val running = ConcurrentHashMap<String, DownloadTask>()

    fun dir(): File = File(Environment.getExternalStorageDirectory(), "callshow")

    /**
     * BigInteger.toString(16) drops leading zero digits, and padStart restores the fixed
     * 32-character hex width. A digest whose first byte is 0x0a would otherwise print only 31
     * characters.
     */
    private fun md5(s: String) = BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())).toString(16).padStart(32, '0')

    /**
     * A null address hashes the same as an empty one, so both map to one file name.
     */
    fun fileName(url: String?): String = File(dir(), md5(url ?: "") + ".mp4").absolutePath

    fun ringFileName(url: String?): String = File(dir(), md5(url ?: "") + ".m4a").absolutePath

    /**
     * A file already there is reported at once on the caller's thread; a second call for an address
     * being fetched is ignored. Otherwise the file is fetched on a worker thread.
     */
    fun download(url: String?, listener: DownloadListener) {
        val target = File(fileName(url))
        if (target.exists()) {
            listener.onAlreadyDownload()
            return
        }
        if (url.isNullOrEmpty()) {
            listener.onError(null, ERROR_HTTP)
            return
        }
        val task = DownloadTask(url, target)
        // The second caller's listener gets no callbacks at all for this transfer.
        if (running.putIfAbsent(url, task) != null) return
        listener.onPrepare(task)
        thread(name = "download") {
            try {
                fetch(task, listener)
            } finally {
                // Runs whatever the outcome, including cancel and error, so the same address can
                // be downloaded again later.
                running.remove(url)
            }
        }
    }

    private fun fetch(task: DownloadTask, listener: DownloadListener) {
        // Temporary file beside the target. It is deleted on cancel or on any exception.
        val part = File(task.file.path + ".part")
        try {
            client.newCall(Request.Builder().url(task.url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    listener.onError(task, ERROR_HTTP)
                    return
                }
                // Creates the callshow directory on first use.
                task.file.parentFile?.mkdirs()
                listener.onStart(task)
                val total = body.contentLength()
                var done = 0L
                body.byteStream().use { input ->
                    part.outputStream().use { out ->
                        val buf = ByteArray(16 * 1024)
                        while (true) {
                            // Checked before each 16 KB read, so a cancel takes effect after at
                            // most one more buffer is written.
                            if (task.cancelled) {
                                part.delete()
                                listener.onCancel(task)
                                return
                            }
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            done += n
                            // contentLength is -1 when the server sends no length, and then no
                            // progress is reported until completion sets 100. Example: 4,096 of
                            // 16,384 bytes gives 25.0.
                            if (total > 0) {
                                task.progress = done * 100f / total
                                listener.onProgress(task)
                            }
                        }
                    }
                }
            }
            // A failed rename is raised as an exception, so the catch below reports it as ERROR_IO
            // like any other I/O failure.
            if (!part.renameTo(task.file)) throw java.io.IOException("rename failed")
            task.progress = 100f
            listener.onCompleted(task)
        } catch (e: Exception) {
            // Thrown errors end here as ERROR_IO. A bad response status was already reported above
            // as ERROR_HTTP without reaching this block.
            part.delete()
            listener.onError(task, ERROR_IO)
        }
    }
}
