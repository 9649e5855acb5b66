/*
 * Serializable container-level media details: bit rate, duration and size are kept as strings, and
 * counts and probe score as Ints.
 */
package cn.seltatra.audiosharp.service

import java.io.Serializable

data class Format(
    val bit_rate: String,
    val duration: String,
    val filename: String,
    val format_name: String,
    val nb_programs: Int,
    val nb_streams: Int,
    val probe_score: Int,
    val size: String,
    val tags: Tags
):Serializable
