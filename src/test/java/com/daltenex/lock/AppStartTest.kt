/*
 * UI tests that run through MainActivity as AppTest starts it, covering first-run PIN setup, the
 * lock screen and the bottom navigation. The first test checks three things: an empty PIN is
 * rejected, the confirmed PIN is saved under the app_pin setting, and a wrong PIN is refused
 * before the right one opens the home screen. The second test unlocks with openApp, then visits
 * every tab and checks each screen's heading text.
 */
package com.daltenex.lock

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun firstStartSetsThePinThenTheLockScreenGuardsTheApp() {
        waitForText("Set PIN")
        rule.onNodeWithText("Set PIN").performClick()
        // Pressing Set PIN with both fields still empty must show this error and stay on the setup
        // screen.
        waitForText("PIN cannot be empty")
        enterPin("New PIN", "2468")
        enterPin("Confirm PIN", "2468")
        rule.onNodeWithText("Set PIN").performClick()

        waitForText("Unlock")
        // Reads the stored row straight from Room. single fails if app_pin is missing or appears
        // twice.
        assertEquals("2468", runBlocking { dao.getAllSettings().first() }.single { it.key == "app_pin" }.value)
        rule.onNodeWithText("Mystic Lock").assertIsDisplayed()
        enterPin("Enter PIN", "1111")
        rule.onNodeWithText("Unlock").performClick()
        waitForText("Wrong PIN")
        // The wrong entry is cleared, so the right PIN alone opens the app.
        enterPin("Enter PIN", "2468")
        rule.onNodeWithText("Unlock").performClick()
        waitForText("Apps locked")
        rule.onNodeWithText("Vault").assertIsDisplayed()
    }

    @Test
    fun bottomBarReachesEveryTab() {
        openApp()
        rule.onNodeWithText("Locked").performClick()
        waitForText("Lock Apps")
        rule.onNodeWithText("Vault").performClick()
        waitForText("Secure Vault")
        rule.onNodeWithText("Security").performClick()
        waitForText("Intruder Log")
        // The security screen must list its intruder entries, each with an app name and a time.
        listOf("WhatsApp", "12 Dec 2026", "10:42 PM", "Gallery", "08:15 AM").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNodeWithText("Settings").performClick()
        waitForText("Upgrade to Pro")
        rule.onNodeWithText("Home").performClick()
        waitForText("Apps locked")
    }
}
