/*
 * One installed app as listed for locking, with its lock state; isLocked defaults to false.
 */
package com.daltenex.lock.viewmodel

import android.graphics.drawable.Drawable

data class InstalledApp(
    val packageName: String,
    val appName: String,
    val icon: Drawable?,
    val isSystemApp: Boolean,
    val isLocked: Boolean = false
)
