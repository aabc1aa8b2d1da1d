/*
 * UI tests for the home screen: the locked-app count, the notifications screen with its dialog,
 * and the voice assistant's lock and unlock commands. A row inserted straight through the DAO must
 * show up as the count with no UI action. The assistant test types commands, then checks both the
 * chat replies and the stored locked apps.
 */
package com.daltenex.lock

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.daltenex.lock.db.LockedApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTest() {
    @Test
    fun homeCountsLockedAppsAndLeadsToNotifications() {
        openApp()
        runBlocking { dao.insertLockedApp(LockedApp("com.example.notes", "Notes")) }
        // The count goes to 1 only after the inserted row flows back through Room.
        waitForText("1")

        rule.onNodeWithText("Notifications").performClick()
        waitForText("Recent Alerts")
        rule.onNodeWithText("Security Alert").performClick()
        // The open dialog repeats the title twice above the list's own row.
        rule.waitUntil { rule.onAllNodesWithText("Security Alert").fetchSemanticsNodes().size == 3 }
        // Clicks the one clickable node inside the dialog; onNode fails if there are none or
        // several. Afterwards only the list row's copy of the title remains, which shows that the
        // dialog closed.
        rule.onNode(hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        rule.waitUntil { rule.onAllNodesWithText("Security Alert").fetchSemanticsNodes().size == 1 }
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Apps locked")
    }

    @Test
    fun voiceCommandsLockAndUnlockThroughTheAssistant() {
        installApp("com.example.notes", "Notes")
        openApp()
        rule.onNodeWithText("Voice Assistant").performClick()
        waitForText("Type a command")
        // The chat is the only scrollable list on the screen, and its children are the message
        // rows.
        val chat = rule.onNode(hasScrollToIndexAction()).onChildren()
        rule.onNodeWithContentDescription("Send").performClick()
        // Sending an empty command must add no message to the chat.
        chat.assertCountEquals(0)

        rule.onNodeWithText("Type a command").performTextInput("Please lock com.example.notes")
        rule.onNodeWithContentDescription("Send").performClick()
        waitForText("Done, com.example.notes is locked now.")
        // The reply bubble must carry the action line "lock" below its text.
        rule.onNodeWithText("Action: lock").assertExists()
        assertEquals(listOf(LockedApp("com.example.notes", "Notes")), runBlocking { dao.getAllLockedApps().first() })

        rule.onNodeWithText("Type a command").performTextInput("unlock com.example.notes")
        rule.onNodeWithContentDescription("Send").performClick()
        waitForText("Okay, com.example.notes is unlocked.")
        assertEquals(emptyList<LockedApp>(), runBlocking { dao.getAllLockedApps().first() })
    }
}
