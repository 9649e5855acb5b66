/*
 * Holds one ffprobe stream entry, with fields named after its JSON keys, and is Serializable so it
 * can be put into a Bundle.
 */
package cn.seltatra.audiosharp.service

import java.io.Serializable

/**
 * Rates, durations and time bases stay as strings.
 */
data class Stream(
    val avg_frame_rate: String,
    val bit_rate: String,
    val bits_per_sample: Int,
    val channels: Int,
    val codec_long_name: String,
    val codec_name: String,
    val codec_tag: String,
    val codec_tag_string: String,
    val codec_time_base: String,
    val codec_type: String,
    val disposition: Disposition,
    val duration: String,
    val duration_ts: String,
    val index: Int,
    val r_frame_rate: String,
    val sample_fmt: String,
    val sample_rate: String,
    val time_base: String
): Serializable
