/*
 * Mutable serializable media summary whose fields default to zero or empty until set.
 */
package cn.seltatra.audiosharp.service

import java.io.Serializable

class MediaInfo:Serializable {
    var duration:Float=0.0f
    var sample_rate:Int=0
    var size:Long=0L
    var start_time:Float=0.0f
    var codec_tag_string:String=""
}
