package com.daltenex.lock.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daltenex.lock.ui.theme.MysticBackground
import com.daltenex.lock.ui.theme.MysticFailed
import com.daltenex.lock.ui.theme.MysticPrimary
import com.daltenex.lock.ui.theme.MysticTextPrimary

@Composable
fun AppLockScreen(appName: String, storedPin: String, onUnlock: () -> Unit) {
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    PinColumn(title = appName, error = error) {
        PinField(pin, "Enter PIN") { pin = it; error = null }
        Button(onClick = {
            if (pin == storedPin) {
                onUnlock()
            } else {
                // A wrong PIN clears the entry so the next try starts empty.
                error = "Wrong PIN"
                pin = ""
            }
        }, modifier = Modifier.fillMaxWidth()) { Text("Unlock") }
    }
}

/**
 * The lock icon, a title and the error line above the PIN screens' fields.
 */
@Composable
internal fun PinColumn(title: String, error: String?, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(MysticBackground).padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.Lock, contentDescription = null, tint = MysticPrimary)
        Text(title, color = MysticTextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        if (error != null) Text(error, color = MysticFailed)
        content()
    }
}

/**
 * A masked field that keeps only digits.
 */
@Composable
internal fun PinField(value: String, label: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it.filter(Char::isDigit)) },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth()
    )
}
