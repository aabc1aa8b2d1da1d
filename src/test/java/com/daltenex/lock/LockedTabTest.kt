/*
 * Tests the Locked tab's per-app switch against the database. beforeLaunch installs two launcher
 * apps before MainActivity starts, so the first list already contains them. Locking Notes must
 * store exactly one row and raise the home count to 1, and unlocking it must remove the row again.
 */
package com.daltenex.lock

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.daltenex.lock.db.LockedApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class LockedTabTest : AppTest() {
    private fun lockedApps() = runBlocking { dao.getAllLockedApps().first() }

    // The switch follows the stored rows, so it turns only once the database has changed.
    private fun awaitSwitch(on: Boolean) = rule.waitUntil(10_000) {
        val node = rule.onNodeWithContentDescription("Lock Notes")
        // runCatching turns a failed assertion into false, so waitUntil keeps polling instead of
        // failing on the first try.
        runCatching { if (on) node.assertIsOn() else node.assertIsOff() }.isSuccess
    }

    override fun beforeLaunch() {
        installApp("com.example.notes", "Notes")
        installApp("com.example.camera", "Camera")
    }

    @Test
    fun switchLocksAndUnlocksAnInstalledApp() {
        openApp()
        rule.onNodeWithText("Locked").performClick()
        waitForText("Notes")
        rule.onNodeWithText("Camera").assertExists()

        rule.onNodeWithContentDescription("Lock Notes").performClick()
        awaitSwitch(on = true)
        assertEquals(listOf(LockedApp("com.example.notes", "Notes")), lockedApps())
        rule.onNodeWithText("Home").performClick()
        // The home count comes from the database, so seeing 1 confirms that the switch reached it.
        waitForText("1")

        rule.onNodeWithText("Locked").performClick()
        waitForText("Notes")
        rule.onNodeWithContentDescription("Lock Notes").performClick()
        awaitSwitch(on = false)
        assertEquals(emptyList<LockedApp>(), lockedApps())
    }
}
