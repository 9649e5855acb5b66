/*
 * Lists lowercase, dot-prefixed file extensions recognised as audio or video.
 */
package cn.seltatra.audiosharp.media

class MediaFormats {
    companion object Extensions {
        /**
         * Each call builds a fresh list, so changes made by one caller never reach another.
         */
        fun audioExtensions(): List<String> = arrayListOf(
            ".mp3", ".wav", ".ape", ".flac", ".aac", ".wma", ".ogg", ".m4a"
        )

        fun videoExtensions(): List<String> = arrayListOf(
            ".mp4", ".flv", ".rmvb", ".mkv", ".avi", ".3gp", ".wmv",
            ".mpg", ".vob", ".mov", ".asf", ".f4v", ".ts"
        )
    }
}
