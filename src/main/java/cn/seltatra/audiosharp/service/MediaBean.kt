/*
 * Serializable pairing of one Format with its list of Stream entries.
 */
package cn.seltatra.audiosharp.service

import java.io.Serializable

data class MediaBean(
    val format: Format,
    val streams: List<Stream>
):Serializable
