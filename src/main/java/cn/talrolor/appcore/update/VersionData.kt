package cn.talrolor.appcore.update

import java.io.Serializable

// 本地关于更新数据的记录
data class VersionData(
    var isDownload: Boolean,
    var filePath: String,
    val update: Version,
    val canClose: Boolean
) : Serializable
