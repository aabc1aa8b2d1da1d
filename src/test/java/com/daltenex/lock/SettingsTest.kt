/*
 * Drives the Settings screen through Compose finders under Robolectric and checks each effect
 * where it lands: settings and user rows in dao, server data through ApiClient, the activity's
 * AppViewModel, or the intent the activity starts. Every test goes through openSettings first.
 * Tests that need an account or a session seed it directly through ApiClient or dao, so only the
 * step under test runs in the UI.
 */
package com.daltenex.lock

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.daltenex.lock.api.ApiClient
import com.daltenex.lock.api.GetProfileImageRequest
import com.daltenex.lock.api.RegisterRequest
import com.daltenex.lock.db.AppSetting
import com.daltenex.lock.db.User
import com.daltenex.lock.viewmodel.AppViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {
    private fun openSettings() {
        openApp()
        rule.onNodeWithText("Settings").performClick()
        // Waiting for this label keeps the clicks that follow from running before the Settings
        // screen is composed.
        waitForText("Upgrade to Pro")
    }

    private fun submit(email: String, password: String, button: String) {
        // Each field is cleared before typing, so a second submit, as in the wrong-password test,
        // replaces the earlier text instead of appending to it.
        rule.onNodeWithText("Email").performTextClearance()
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextClearance()
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText(button).performClick()
    }

    /**
     * Only the latest toast counts, so a match that a later toast has replaced within the 10
     * seconds is missed.
     */
    private fun awaitToast(text: String) = rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun registerThroughTheDialogStoresTheUser() {
        openSettings()
        rule.onNodeWithText("Login / Register").performClick()
        rule.onNodeWithText("New here? Register").performClick()
        submit("mira@example.com", "s3cret", "Register")
        awaitToast("Registered and Logged In")
        waitForText("mira@example.com")

        val settings = runBlocking { dao.getAllSettings().first() }
        // containsAll lets other settings rows exist; only these two pairs must be present.
        assertTrue(settings.containsAll(listOf(AppSetting("is_logged_in", "true"), AppSetting("logged_in_email", "mira@example.com"))))
        assertEquals(User("mira@example.com", "Mira", true), runBlocking { dao.getUser("mira@example.com") })
    }

    @Test
    fun loginRefusesAWrongPasswordWithTheServersMessage() {
        runBlocking { ApiClient.instance.register(RegisterRequest("omar@example.com", "right", "Omar")) }
        openSettings()
        rule.onNodeWithText("Login / Register").performClick()
        submit("omar@example.com", "wrong", "Login")
        awaitToast("Invalid email or password")
        submit("omar@example.com", "right", "Login")
        awaitToast("Logged In")
        waitForText("omar@example.com")
    }

    @Test
    fun pickedProfilePhotoIsSavedUploadedAndShown() {
        runBlocking {
            dao.insertSetting(AppSetting("is_logged_in", "true"))
            dao.insertSetting(AppSetting("logged_in_email", "lena@example.com"))
        }
        openSettings()
        rule.onNodeWithContentDescription("Change profile photo").performClick()
        val activity = shadowOf(rule.activity)
        // Robolectric records the picker intent instead of launching it; receiveResult answers it
        // with RESULT_OK and the picked image's URI, as a picker would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(pickedImage()))
        waitForDescription("Profile photo")

        val local = runBlocking { dao.getUserProfileImage("lena@example.com") }!!.imageBase64
        val remote = runBlocking { ApiClient.instance.getProfileImage(GetProfileImageRequest("lena@example.com")) }
        // Equal strings show that the Base64 saved in the database is the one that was uploaded.
        assertEquals(local, remote.data!!["imageBase64"])
    }

    @Test
    fun themePickRecoloursTheApp() {
        openSettings()
        rule.onNodeWithContentDescription("Ocean").performClick()
        val viewModel = ViewModelProvider(rule.activity)[AppViewModel::class.java]
        rule.waitUntil { viewModel.themeColor.value == Color(0xFF1E88E5) }
    }

    @Test
    fun upgradeOpensTheStandInsPaymentUrl() {
        openSettings()
        rule.onNodeWithText("Upgrade to Pro").performClick()
        val activity = shadowOf(rule.activity)
        // Peeking leaves the intent queued, so nextStartedActivity below still returns it.
        rule.waitUntil(10_000) { activity.peekNextStartedActivity() != null }
        val intent = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.matches(Regex("http://127\\.0\\.0\\.1:\\d+/pay/ML\\d+")))
    }
}
