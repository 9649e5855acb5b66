/*
 * Formats millisecond durations as zero-padded clock text, and the Int overload widens to Long
 * first.
 */
package cn.brivonix.playerlib.util

import java.util.Locale

object TimeUtil {

    /**
     * 毫秒转为 mm:ss，超过一小时为 HH:mm:ss
     */
    fun formatTime(ms: Long): String {
        val totalSeconds = ms / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        // Example: 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s and gives 01:02:05, while 65,000
        // ms gives 01:05.
        return if (hours > 0) {
            String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    fun formatTime(ms: Int): String = formatTime(ms.toLong())
}
