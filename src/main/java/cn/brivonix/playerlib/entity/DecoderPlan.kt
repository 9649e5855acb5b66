/*
 * Serializable record of an id and a class path; desc defaults to classPath.
 */
package cn.brivonix.playerlib.entity

import java.io.Serializable

data class DecoderPlan(
    var idNumber: Int, var classPath: String, var desc: String = classPath
) :
    Serializable
