/*
 * Fixed set of three categories that a NotificationItem's type can take.
 */
package com.daltenex.lock.ui.screens

enum class NotificationType {
    ADMIN, SECURITY, INFO
}
