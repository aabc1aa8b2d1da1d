/*
 * Drives AppViewModel directly, with no UI, against the Room database and ApiClient. The first
 * test checks that updateSetting and toggleAppLock reach the database and flow back through
 * settings, appList and lockedCount. The second test checks that loadProfileImage prefers a local
 * row, falls back to the server and then stores the server's image locally. Results arrive on the
 * main looper, so every step waits with awaitUntil.
 */
package com.daltenex.lock

import com.daltenex.lock.api.ApiClient
import com.daltenex.lock.api.UploadProfileImageRequest
import com.daltenex.lock.db.AppSetting
import com.daltenex.lock.db.LockedApp
import com.daltenex.lock.db.UserProfileImage
import com.daltenex.lock.viewmodel.AppViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class DataLayerTest : StandInTest() {
    @Test
    fun settingsAndLockedAppsRoundTripThroughTheFlows() {
        installApp("com.example.notes", "Notes")
        val viewModel = AppViewModel(app)
        viewModel.updateSetting("app_pin", "1234")
        // Each poll takes one snapshot of the settings flow with first(), and awaitUntil repeats
        // until the row appears.
        awaitUntil { AppSetting("app_pin", "1234") in runBlocking { viewModel.settings.first() } }

        // Waits for the app list to load. single then fails unless the one installed app is the
        // only entry.
        val notes = viewModel.appList.let { list -> awaitUntil { list.value.isNotEmpty() }; list.value.single() }
        viewModel.toggleAppLock(notes, true)
        awaitUntil { viewModel.lockedCount.value == 1 && viewModel.appList.value.single().isLocked }
        assertEquals(listOf(LockedApp("com.example.notes", "Notes")), runBlocking { dao.getAllLockedApps().first() })

        viewModel.toggleAppLock(notes, false)
        awaitUntil { viewModel.lockedCount.value == 0 && !viewModel.appList.value.single().isLocked }
        assertEquals(emptyList<LockedApp>(), runBlocking { dao.getAllLockedApps().first() })
    }

    @Test
    fun loadProfileImageTakesTheLocalRowFirstThenTheServers() {
        runBlocking {
            dao.insertUserProfileImage(UserProfileImage("local@example.com", "bG9jYWw="))
            // The server also holds a different image for the local address, so the result shows
            // which source won.
            ApiClient.instance.uploadProfileImage(UploadProfileImageRequest("local@example.com", "c2VydmVy"))
            ApiClient.instance.uploadProfileImage(UploadProfileImageRequest("remote@example.com", "cmVtb3Rl"))
        }
        val viewModel = AppViewModel(app)
        val results = mutableMapOf<String, String?>()
        listOf("local@example.com", "remote@example.com").forEach { email ->
            viewModel.loadProfileImage(email) { results[email] = it }
        }
        // The callbacks may arrive in either order, so the map is checked only after both
        // addresses have answered.
        awaitUntil { results.size == 2 }

        assertEquals(mapOf("local@example.com" to "bG9jYWw=", "remote@example.com" to "cmVtb3Rl"), results)
        // The image fetched from the server must also have been written to the local table.
        assertEquals("cmVtb3Rl", runBlocking { dao.getUserProfileImage("remote@example.com") }?.imageBase64)
    }
}
