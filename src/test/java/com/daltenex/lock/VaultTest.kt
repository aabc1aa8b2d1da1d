package com.daltenex.lock

import android.app.Activity
import android.content.Intent
import android.util.Base64
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.daltenex.lock.api.ApiClient
import com.daltenex.lock.utils.CryptoUtils
import java.security.GeneralSecurityException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class VaultTest : AppTest() {
    @Test
    fun pickedImageIsUploadedEncryptedAndShownDecrypted() {
        openApp()
        rule.onNodeWithText("Vault").performClick()
        // The button waits while the vault's first fetch runs.
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithText("Add Image").assertIsEnabled() }.isSuccess }
        rule.onNodeWithText("Add Image").performClick()
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(pickedImage()))
        waitForDescription("Vault image")
        assertEquals("Image securely protected", ShadowToast.getTextOfLatestToast())

        // The stand-in holds ciphertext; only the app's key turns it back into the JPEG's Base64.
        val stored = runBlocking { ApiClient.instance.getSecureImages(token = "YOUR_USER_TOKEN") }.data!!.last().image_data
        assertFalse(stored.startsWith("/9j/"))
        assertTrue(String(CryptoUtils.decrypt(stored)).startsWith("/9j/"))
    }

    @Test
    fun cryptoUtilsUsesAFreshIvAndRefusesTamperedText() {
        val sealed = CryptoUtils.encrypt("secret")
        assertNotEquals(sealed, CryptoUtils.encrypt("secret"))
        assertEquals("secret", String(CryptoUtils.decrypt(sealed)))

        val bytes = Base64.decode(sealed, Base64.NO_WRAP)
        bytes[bytes.size - 1] = (bytes.last() + 1).toByte()
        assertThrows(GeneralSecurityException::class.java) { CryptoUtils.decrypt(Base64.encodeToString(bytes, Base64.NO_WRAP)) }
    }
}
