/*
 * Calls the view model's register or login API depending on the flag, then on success persists
 * login settings and the user and closes the dialog, otherwise toasts the error message.
 */
package com.daltenex.lock.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.daltenex.lock.viewmodel.AppViewModel

suspend fun performLogin(
    viewModel: AppViewModel, context: Context, isRegister: MutableState<Boolean>, email: MutableState<String>,
    password: MutableState<String>, isLoading: MutableState<Boolean>, showLoginDialog: MutableState<Boolean>
) {
    // Result is a pair: first signals success, second is the toast text on failure.
    val authResult = if (isRegister.value) {
        // Display name is the email's local part with its first letter capitalized
        val displayName = email.value.substringBefore("@").replaceFirstChar { it.uppercase() }
        viewModel.registerApi(email.value, password.value, displayName)
    } else {
        viewModel.loginApi(email.value, password.value)
    }
    // Loading is cleared before branching, so it resets on both success and failure.
    isLoading.value = false
    if (authResult.first) {
        viewModel.updateSetting("is_logged_in", "true")
        viewModel.updateSetting("logged_in_email", email.value)

        val displayName = email.value.substringBefore("@").replaceFirstChar { it.uppercase() }
        viewModel.saveUser(email.value, displayName, true)

        Toast.makeText(context, if (isRegister.value) "Registered and Logged In" else "Logged In", Toast.LENGTH_SHORT).show()
        showLoginDialog.value = false
    } else {
        Toast.makeText(context, authResult.second, Toast.LENGTH_LONG).show()
    }
}
