/*
 * A Serializable holder for three mutable settings.
 */
package cn.seltatra.audiosharp.app

import java.io.Serializable

class Config(
        var adShow: Int,
        var adCount: Int,
        var qcodeUrl: String) : Serializable
