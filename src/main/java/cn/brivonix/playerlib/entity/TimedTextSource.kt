/*
 * Serializable mutable holder for a flag, a nullable path and a nullable MIME type.
 */
package cn.brivonix.playerlib.entity

import java.io.Serializable

class TimedTextSource: Serializable {
    var flag: Int = 0
    var path: String? = null
    var mimeType: String? = null
}
