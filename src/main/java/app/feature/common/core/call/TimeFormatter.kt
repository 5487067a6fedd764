/*
 * Turns seconds into mm:ss text: for example, 125 gives "02:05", and 6000 gives "100:00" because
 * minutes are never capped.
 */
package app.feature.common.core.call

/**
 * 时间格式化（mm:ss）
 * */
object TimeFormatter {
    fun formatTime(seconds: Int): String? {
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        val formattedMinutes = if (minutes < 10) "0$minutes" else minutes
        val formattedSeconds = if (remainingSeconds < 10) "0$remainingSeconds" else remainingSeconds
        return "$formattedMinutes:$formattedSeconds"
    }
}
