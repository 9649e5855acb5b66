/*
 * Serializable, immutable description of one quality option, shown as text by QualityAdapter.
 */
package cn.seltatra.audiosharp.ui.process

import java.io.Serializable

data class QualityBean (
    val name: String,
    val sampling: String,
    val rate: String,
    val soundtrack: String
): Serializable {

}
