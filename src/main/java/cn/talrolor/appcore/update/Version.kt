package cn.talrolor.appcore.update

import java.io.Serializable

// 版本更新信息
class Version(
    var content: String,    // 更新内容
    var md5: String,        // md5
    var url: String,        // 更新地址
    var lurl: String,
    var v: String,
    var fc: Int
) : Serializable
