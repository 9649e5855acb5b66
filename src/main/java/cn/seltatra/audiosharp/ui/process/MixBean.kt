package cn.seltatra.audiosharp.ui.process

import java.io.Serializable

/**
 * Serializable so it can be carried in a Bundle or Intent; size and duration are display text, not
 * numbers.
 */
data class MixBean(
    val path: String, //路径
    val name: String, //名称
    val size: String, //大小
    val duration: String //长度
) : Serializable
