package com.daltenex.lock.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@Composable
fun PinSetupScreen(onPinSet: (String) -> Unit) {
    var pin by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    PinColumn(title = "Set up your PIN", error = error) {
        PinField(pin, "New PIN") { pin = it }
        PinField(confirm, "Confirm PIN") { confirm = it }
        Button(onClick = {
            error = when {
                pin.isEmpty() -> "PIN cannot be empty"
                pin != confirm -> "PINs do not match"
                else -> null
            }
            if (error == null) onPinSet(pin)
        }, modifier = Modifier.fillMaxWidth()) { Text("Set PIN") }
    }
}
