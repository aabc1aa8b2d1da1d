/*
 * Immutable notification record whose kind comes from NotificationType; time is kept as a plain
 * string.
 */
package com.daltenex.lock.ui.screens

data class NotificationItem(
    val id: String,
    val title: String,
    val message: String,
    val type: NotificationType,
    val time: String
)
