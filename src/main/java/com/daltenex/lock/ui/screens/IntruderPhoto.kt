/*
 * Immutable value record for one photo entry, with every field stored as a string.
 */
package com.daltenex.lock.ui.screens

data class IntruderPhoto(
    val id: String,
    val date: String,
    val time: String,
    val imageRes: String,
    val appName: String,
)
