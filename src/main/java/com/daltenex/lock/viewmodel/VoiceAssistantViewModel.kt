/*
 * Sends a user command to a generative model and locks or unlocks an installed app based on its
 * reply. processCommand adds the user's message to chatHistory and sets voiceState to Processing.
 * On an IO coroutine it then lists launchable apps, asks for a JSON reply, parses it, and inserts
 * or deletes a LockedApp row before adding the assistant's message. Any exception becomes an error
 * chat message and VoiceState.Error, and reset changes only the state.
 */
package com.daltenex.lock.viewmodel

import android.app.Application
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltenex.lock.api.ApiClient
import com.daltenex.lock.api.Content
import com.daltenex.lock.api.GeminiRequest
import com.daltenex.lock.api.Part
import com.daltenex.lock.db.LockedApp
import com.daltenex.lock.db.MysticDao
import com.daltenex.lock.db.MysticDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class VoiceAssistantViewModel(application: Application) : AndroidViewModel(application) {

    private val db: MysticDao = MysticDatabase.getDatabase(application).mysticDao()
    private val packageManager: PackageManager = application.packageManager

    private val _voiceState = MutableStateFlow<VoiceState>(VoiceState.Idle)
    val voiceState: StateFlow<VoiceState> = _voiceState.asStateFlow()

    private val _chatHistory = MutableStateFlow<List<ChatMessage>>(emptyList())
    val chatHistory: StateFlow<List<ChatMessage>> = _chatHistory.asStateFlow()

    fun processCommand(command: String) {
        // Blank input adds nothing to the history and leaves the state unchanged.
        if (command.isBlank()) return

        // Add User Message
        _chatHistory.update { it + ChatMessage(text = command, isUser = true) }
        _voiceState.value = VoiceState.Processing

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val apiKey = "YOUR_GEMINI_API_KEY"
                if (apiKey.isEmpty()) {
                    _voiceState.value = VoiceState.Error("API Key is missing.")
                    return@launch
                }

                // Fetch Launchable Apps dynamically for AI context
                val installedPackages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
                // Keeps only packages that have a launch intent and application info, as
                // label-to-package pairs; the full list, not just the excerpt, is later used to
                // resolve names.
                val appsNames = installedPackages
                    .mapNotNull { pkg ->
                        if (packageManager.getLaunchIntentForPackage(pkg.packageName) != null && pkg.applicationInfo != null) {
                            packageManager.getApplicationLabel(pkg.applicationInfo!!).toString() to pkg.packageName
                        } else null
                    }

                val appsListStr = appsNames.take(20).joinToString(", ") { it.first } // Only the first 20 apps are listed

                // The prompt asks for a bare JSON object with response, action_type and
                // target_app_package keys, and offers the app excerpt to choose packages from.
                val systemPrompt = """
                    You are a smart voice assistant for the Mystic Lock Android app. 
                    The user will give a command. You must strictly reply in JSON format with NO markdown wrapping.
                    JSON strictly containing: 
                    "response": (your conversational reply in English or Hinglish), 
                    "action_type": (either "lock", "unlock", "status", "none"),
                    "target_app_package": (if action is lock/unlock, provide the matching package name from the list below based on the user's intent).
                    Available apps excerpt: [$appsListStr].
                """.trimIndent()

                val req = GeminiRequest(
                    contents = listOf(Content(parts = listOf(Part("User Command: $command")))),
                    systemInstruction = Content(parts = listOf(Part(systemPrompt)))
                )

                val response = ApiClient.geminiInstance.generateContent(apiKey, req)
                // Takes the text of the first part of the first candidate; if any level is
                // missing, the reply ends up with no action.
                val replyText = response.candidates?.firstOrNull()?.content?.parts?.firstOrNull()?.text ?: ""

                // Extract the JSON object from the reply text
                val jsonStr = try {
                    // Keeps everything from the first { to the last }, dropping markdown fences
                    // around the object; for example, ```json {"a":1} ``` becomes {"a":1}.
                    if (replyText.contains("{")) {
                        "{" + replyText.substringAfter("{").substringBeforeLast("}") + "}"
                    } else "{}"
                } catch(e: Exception) { "{}" }

                // These defaults make an unparsable reply appear verbatim and change nothing in
                // the database.
                var responseMsg = replyText
                var actionType = "none"
                var targetPkg = ""

                try {
                    val jsonObj = JSONObject(jsonStr)
                    // If the response key is missing, the reply text with its code fences stripped
                    // is shown instead.
                    responseMsg = jsonObj.optString("response", replyText.replace("```json", "").replace("```", "").trim())
                    actionType = jsonObj.optString("action_type", "none")
                    targetPkg = jsonObj.optString("target_app_package", "")
                } catch (e: Exception) {
                    // Not valid JSON: the raw reply text is used as the response.
                    responseMsg = replyText
                }

                // Perform DB Action
                if (actionType == "lock" && targetPkg.isNotEmpty()) {
                    // resolve app name from pkg if we can
                    val appName = appsNames.find { it.second == targetPkg }?.first ?: targetPkg
                    // The stored name is the app label when the package is in the launchable list,
                    // and otherwise the package name itself.
                    db.insertLockedApp(LockedApp(targetPkg, appName))
                } else if (actionType == "unlock" && targetPkg.isNotEmpty()) {
                    val appName = appsNames.find { it.second == targetPkg }?.first ?: targetPkg
                    // An action_type such as status or none, or an empty package, skips both
                    // branches.
                    db.deleteLockedApp(LockedApp(targetPkg, appName))
                }

                // Add AI Message
                _chatHistory.update { it + ChatMessage(
                    text = responseMsg, 
                    isUser = false, 
                    actionPerformed = if (actionType != "none") actionType else null
                ) }
                
                // Success carries the action string even when it is none, while the chat message
                // stores null in that case.
                _voiceState.value = VoiceState.Success(responseMsg, actionType)
            } catch (e: Exception) {
                // Failures in the network call or the database end here, and the message goes both
                // to the chat and to the Error state.
                val errorMsg = e.message ?: "Unknown error occurred."
                _chatHistory.update { it + ChatMessage(text = errorMsg, isUser = false) }
                _voiceState.value = VoiceState.Error(errorMsg)
            }
        }
    }

    fun reset() {
        _voiceState.value = VoiceState.Idle
    }
}
