/*
 * Sealed states of the voice assistant screen; Success carries the reply and its action type.
 */
package com.daltenex.lock.viewmodel

sealed class VoiceState {
    object Idle : VoiceState()
    object Listening : VoiceState()
    object Processing : VoiceState()
    data class Success(val message: String, val action: String? = null) : VoiceState()
    data class Error(val error: String) : VoiceState()
}
