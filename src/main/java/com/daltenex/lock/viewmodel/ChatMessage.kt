/*
 * One chat bubble: its text, whether the user sent it, and an optional action label shown under
 * it.
 */
package com.daltenex.lock.viewmodel

data class ChatMessage(
    val text: String,
    val isUser: Boolean,
    val actionPerformed: String? = null
)
