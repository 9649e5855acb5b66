/*
 * Serializable record for one file or folder row, with type codes telling audio (1) from video
 * (2); the default type of 0 marks neither.
 */
package cn.seltatra.audiosharp.ui.files

import java.io.Serializable

class FileItem : Serializable {
    var name:String = ""
    var isDir:Int = 0
    var isSeleted:Int = 0
    var path:String = ""
    var size:String = ""
    var date:Long = 0
    var children:MutableList<FileItem> = mutableListOf()
    var type:Int = 0
    var duration:Long=0
    companion object {
        private val TYPE_AUDIO: Int = 0x0001
        val TYPE_VIDEO: Int = 0x0002
        fun audioType():Int{
            return TYPE_AUDIO
        }
        fun videoType():Int{
            return TYPE_VIDEO
        }
    }
}
