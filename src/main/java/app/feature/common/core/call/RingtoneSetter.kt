/*
 * Makes a downloaded audio file the device's default ringtone. It first looks the file up in the
 * media store by its path. If a row exists, that row's id is appended to the content URI. If no
 * row exists, a new row flagged as a ringtone is inserted and the URI it returns is used instead.
 * Either URI is passed to RingtoneManager and the callback is told of success. Each failure shows
 * a toast and never calls the callback.
 */
package app.feature.common.core.call

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast

import com.showring.lib.core.download.DownloadManager

import com.xw.callshow.draroza.util.PlayLogUtils

object RingtoneSetter {

    interface Callback {
        fun onSuccess()
    }

    fun setRingtone(activity: Activity?, path: String?, title: String?, artist: String?, callback: Callback?) {
        var c: Cursor? = null
        try {
            // This one path is matched against the DATA column and also written into it, so the
            // lookup and the insert refer to the same file.
            val filePath = DownloadManager.ringFileName(path)

            val uri = MediaStore.Audio.Media.getContentUriForPath(filePath)


            // A null activity throws here; the catch block then shows no toast, because it has no
            // context to show it in.
            c = activity!!.contentResolver.query(
                uri, arrayOf(MediaStore.MediaColumns._ID),
                MediaStore.MediaColumns.DATA + "=? ", arrayOf(filePath), null
            )

            if (c != null && c.moveToFirst()) {
                val id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID))
                // An id of 42 gives the content URI with "/42" appended.
                val ring_uri = Uri.withAppendedPath(uri, "" + id)
                PlayLogUtils.e("ring uri 111$ring_uri")
                if (ring_uri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ring_uri)
                    callback?.onSuccess()
                }
            } else {
                // No media row matches the path yet, so a new one is created for the file.
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, filePath)
                values.put(MediaStore.MediaColumns.TITLE, title)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
                values.put(
                    MediaStore.Audio.Media.ARTIST, artist
                )
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.Media.IS_ALARM, false)
                values.put(MediaStore.Audio.Media.IS_MUSIC, true)
                if (activity.contentResolver == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    return
                }
                val what = activity.contentResolver.insert(uri, values)
                PlayLogUtils.e("ring uri 222$what")
                if (what == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE, what
                    )
                    callback?.onSuccess()
                }
            }
        } catch (e: java.lang.Exception) {
            // A failure after the activity is known, e.g. no right to write system settings, gets
            // the same toast as the other failures; the callback still means success only.
            activity?.let { Toast.makeText(it, "设置铃声失败！", Toast.LENGTH_SHORT).show() }
        } finally {
            // The cursor is closed on every exit, including the early return and any exception.
            c?.close()
        }
    }
}
