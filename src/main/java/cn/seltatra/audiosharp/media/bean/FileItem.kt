/*
 * Serializable record of one file's name, path, picture number and modification time.
 */
package cn.seltatra.audiosharp.media.bean

import java.io.Serializable

class FileItem:Serializable {
    var fileName: String?=null
    var filePath: String?=null
    var filePic = 0
    var fileModifiedTime:String?=null
}
