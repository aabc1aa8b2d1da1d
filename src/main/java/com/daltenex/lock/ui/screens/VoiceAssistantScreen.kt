/*
 * Renders the assistant chat from VoiceAssistantViewModel's chatHistory and voiceState flows and
 * sends typed text through processCommand. User messages are inset from the start and drawn on the
 * primary colour; replies are inset from the end and drawn on the card colour. A message whose
 * actionPerformed is set gets an extra "Action: …" line. The draft command lives only in this
 * composable's remembered state and is emptied after each send. When the screen leaves
 * composition, the view model's reset is called.
 */
package com.daltenex.lock.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daltenex.lock.ui.theme.MysticBackground
import com.daltenex.lock.ui.theme.MysticCard
import com.daltenex.lock.ui.theme.MysticCyan
import com.daltenex.lock.ui.theme.MysticFailed
import com.daltenex.lock.ui.theme.MysticPrimary
import com.daltenex.lock.ui.theme.MysticTextPrimary
import com.daltenex.lock.viewmodel.VoiceAssistantViewModel
import com.daltenex.lock.viewmodel.VoiceState

/**
 * A chat with the assistant: typed commands go to processCommand, replies and actions show below.
 */
@Composable
fun VoiceAssistantScreen(viewModel: VoiceAssistantViewModel = viewModel()) {
    val history by viewModel.chatHistory.collectAsState()
    val state by viewModel.voiceState.collectAsState()
    // remember keeps the draft across recompositions only, so it is lost once the screen leaves
    // composition.
    var command by remember { mutableStateOf("") }

    // With a Unit key, onDispose fires only when the screen leaves composition, for example on
    // navigating away, never on recomposition.
    DisposableEffect(Unit) { onDispose { viewModel.reset() } }

    Column(
        modifier = Modifier.fillMaxSize().background(MysticBackground).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Voice Assistant", color = MysticTextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // weight(1f) gives the list all height left over by the title, the status line and the
        // input row, which keeps the input row at the bottom.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(history) { message ->
                Column(
                    modifier = Modifier.fillMaxWidth().padding(
                        start = if (message.isUser) 48.dp else 0.dp,
                        end = if (message.isUser) 0.dp else 48.dp
                    ).background(if (message.isUser) MysticPrimary else MysticCard, RoundedCornerShape(16.dp)).padding(12.dp)
                ) {
                    Text(message.text, color = MysticTextPrimary)
                    message.actionPerformed?.let { Text("Action: $it", color = MysticCyan, fontSize = 12.sp) }
                }
            }
        }
        // Copying state into a local lets the Error branch smart-cast so that current.error can be
        // read; a delegated property cannot be smart-cast. Any other state shows nothing.
        when (val current = state) {
            is VoiceState.Processing -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            is VoiceState.Error -> Text(current.error, color = MysticFailed)
            else -> {}
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = command,
                onValueChange = { command = it },
                label = { Text("Type a command") },
                modifier = Modifier.weight(1f)
            )
            // The text goes to processCommand exactly as typed, even when empty, and the field is
            // cleared right after, whatever the command does.
            IconButton(onClick = {
                viewModel.processCommand(command)
                command = ""
            }) {
                Icon(Icons.Default.Send, contentDescription = "Send", tint = MysticCyan)
            }
        }
    }
}
