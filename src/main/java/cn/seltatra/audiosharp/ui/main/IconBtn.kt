/*
 * Serializable holder of one home card's icon resource and label.
 */
package cn.seltatra.audiosharp.ui.main

import java.io.Serializable

class IconBtn : Serializable {
    //图标ID
    var icon: Int = 0
    //名字
    var name: String = ""
}
