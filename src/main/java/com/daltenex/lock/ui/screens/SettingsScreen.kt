package com.daltenex.lock.ui.screens

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.daltenex.lock.db.User
import com.daltenex.lock.payment.ZapUpiHelper
import com.daltenex.lock.ui.components.GlassCard
import com.daltenex.lock.ui.theme.MysticBackground
import com.daltenex.lock.ui.theme.MysticCard
import com.daltenex.lock.ui.theme.MysticPrimary
import com.daltenex.lock.ui.theme.MysticTextPrimary
import com.daltenex.lock.ui.theme.MysticTextSecondary
import com.daltenex.lock.viewmodel.AppViewModel
import kotlinx.coroutines.launch

// The merchant key is a placeholder, like the Gemini key: set the real one before release.
private const val ZAP_KEY = "YOUR_ZAPUPI_KEY"
private const val PRO_AMOUNT = "99"

@Composable
fun SettingsScreen(appViewModel: AppViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings by appViewModel.settings.collectAsState(initial = emptyList())
    val themeColor by appViewModel.themeColor.collectAsState()
    val isLoggedIn = settings.find { it.key == "is_logged_in" }?.value == "true"
    val email = settings.find { it.key == "logged_in_email" }?.value.orEmpty()
    val showLoginDialog = remember { mutableStateOf(false) }
    val themes = listOf(
        ThemeModel("Mystic", previewColor = MysticPrimary),
        ThemeModel("Ocean", previewColor = Color(0xFF1E88E5)),
        ThemeModel("Emerald", previewColor = Color(0xFF43A047)),
        ThemeModel("Sunset", previewColor = Color(0xFFFB8C00))
    ).map { it.copy(isSelected = it.previewColor == themeColor) }

    Column(
        modifier = Modifier.fillMaxSize().background(MysticBackground).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text("Settings", color = MysticTextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Text("Account", color = MysticTextSecondary, modifier = Modifier.padding(bottom = 8.dp))
            if (isLoggedIn) {
                ProfileSection(appViewModel, email)
            } else {
                Button(onClick = { showLoginDialog.value = true }) { Text("Login / Register") }
            }
        }
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Text("Theme", color = MysticTextSecondary, modifier = Modifier.padding(bottom = 8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                themes.forEach { theme ->
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .border(2.dp, if (theme.isSelected) MysticTextPrimary else Color.Transparent, CircleShape)
                            .padding(4.dp)
                            .background(theme.previewColor, CircleShape)
                            .clickable { appViewModel.setThemeColor(theme.previewColor) }
                            .semantics { contentDescription = theme.name }
                    )
                }
            }
        }
        GlassCard(
            modifier = Modifier.fillMaxWidth().clickable {
                scope.launch {
                    val order = ZapUpiHelper.createOrder(ZAP_KEY, PRO_AMOUNT, "ML${System.currentTimeMillis()}")
                    if (order != null) {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(order.first)))
                    } else {
                        Toast.makeText(context, "Could not create the payment order", Toast.LENGTH_LONG).show()
                    }
                }
            }
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Icon(Icons.Default.WorkspacePremium, contentDescription = null, tint = MysticPrimary)
                Column {
                    Text("Upgrade to Pro", color = MysticTextPrimary, fontWeight = FontWeight.Bold)
                    Text("Lifetime access for ₹$PRO_AMOUNT", color = MysticTextSecondary, fontSize = 12.sp)
                }
            }
        }
    }

    if (showLoginDialog.value) LoginDialog(appViewModel, showLoginDialog)
}

/**
 * The logged-in user and the profile photo, local first, else from the server; a tap picks a new one.
 */
@Composable
private fun ProfileSection(appViewModel: AppViewModel, email: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var reload by remember { mutableIntStateOf(0) }
    var photo by remember { mutableStateOf<Bitmap?>(null) }
    val user by produceState<User?>(null, email) { value = appViewModel.getUser(email) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { scope.launch { appViewModel.saveProfileImage(it, context, email).join(); reload++ } }
    }

    LaunchedEffect(email, reload) {
        appViewModel.loadProfileImage(email) { base64 -> photo = base64?.let(appViewModel::getProfileBitmap) }
    }

    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(MysticPrimary.copy(alpha = 0.2f))
                .clickable { picker.launch("image/*") }
                .semantics { contentDescription = "Change profile photo" },
            contentAlignment = Alignment.Center
        ) {
            photo?.let {
                Image(it.asImageBitmap(), contentDescription = "Profile photo", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            } ?: Icon(Icons.Default.Person, contentDescription = null, tint = MysticPrimary)
        }
        Column {
            Text(user?.name ?: email, color = MysticTextPrimary, fontWeight = FontWeight.Bold)
            Text(email, color = MysticTextSecondary, fontSize = 12.sp)
        }
    }
}

@Composable
private fun LoginDialog(appViewModel: AppViewModel, showLoginDialog: MutableState<Boolean>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isRegister = remember { mutableStateOf(false) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = { showLoginDialog.value = false },
        modifier = Modifier.padding(24.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        containerColor = MysticCard,
        title = { Text(if (isRegister.value) "Create an account" else "Welcome back") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    label = { Text("Email") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                )
                OutlinedTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    label = { Text("Password") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation()
                )
                TextButton(onClick = { isRegister.value = !isRegister.value }) {
                    Text(if (isRegister.value) "Have an account? Login" else "New here? Register")
                }
                if (isLoading.value) CircularProgressIndicator()
            }
        },
        confirmButton = {
            Button(enabled = !isLoading.value, onClick = {
                isLoading.value = true
                scope.launch {
                    performLogin(appViewModel, context, isRegister, email, password, isLoading, showLoginDialog)
                }
            }) { Text(if (isRegister.value) "Register" else "Login") }
        }
    )
}
