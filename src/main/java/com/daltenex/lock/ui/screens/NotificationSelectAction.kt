/*
 * Invoking it writes the captured notification into the shared selection state, replacing any
 * earlier selection.
 */
package com.daltenex.lock.ui.screens

import androidx.compose.runtime.MutableState

internal class NotificationSelectAction(
    private val notification: NotificationItem,
    private val selectedNotification: MutableState<NotificationItem?>,
) : () -> Unit {
    override fun invoke() {
        selectedNotification.value = notification
    }
}
