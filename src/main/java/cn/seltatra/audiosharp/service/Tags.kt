/*
 * Holds an encoder string and a title, and is Serializable so instances can go through Java
 * serialization.
 */
package cn.seltatra.audiosharp.service

import java.io.Serializable

data class Tags(
    val encoder: String,
    val title: String
) : Serializable
