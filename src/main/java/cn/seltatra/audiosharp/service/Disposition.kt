/*
 * Serializable set of twelve Int disposition flags, such as default, forced and attached_pic, with
 * snake_case property names.
 */
package cn.seltatra.audiosharp.service

import java.io.Serializable

data class Disposition(
    val attached_pic: Int,
    val clean_effects: Int,
    val comment: Int,
    val default: Int,
    val dub: Int,
    val forced: Int,
    val hearing_impaired: Int,
    val karaoke: Int,
    val lyrics: Int,
    val original: Int,
    val timed_thumbnails: Int,
    val visual_impaired: Int
) : Serializable
