/*
 * Runs the vault end to end on Robolectric, and a second test checks CryptoUtils alone. The image
 * test registers through AppViewModel and takes the token from the stored settings. It then picks
 * files by answering the recorded picker intent and reads the server copy back through ApiClient.
 * The test decrypts that copy with CryptoUtils in the same process, so it depends on the app
 * encrypting with that same helper. Each pick first waits for an enabled Add Image button.
 */
package com.daltenex.lock

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.daltenex.lock.api.ApiClient
import com.daltenex.lock.utils.CryptoUtils
import com.daltenex.lock.viewmodel.AppViewModel
import java.io.File
import java.security.GeneralSecurityException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Native graphics, so that BitmapFactory decodes real bytes and refuses what is not an image. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VaultTest : AppTest() {
    @Test
    fun pickedImageIsUploadedEncryptedAndShownDecrypted() {
        openApp()
        val account = ViewModelProvider(rule.activity)[AppViewModel::class.java]
        // The first component of registerApi's result must be true before the vault is opened.
        assertTrue(runBlocking { account.registerApi("vera@example.com", "s3cret", "Vera") }.first)
        // single fails the test unless registration left exactly one user_token row.
        val token = runBlocking { dao.getAllSettings().first() }.single { it.key == "user_token" }.value
        rule.onNodeWithText("Vault").performClick()
        pick(pickedImage())
        waitForDescription("Vault image")
        assertEquals("Image securely protected", ShadowToast.getTextOfLatestToast())

        // The stand-in holds ciphertext under the user's own token; only the app's key turns it
        // back into the JPEG's Base64.
        val stored = runBlocking { ApiClient.instance.getSecureImages(token = token) }.data!!.single().image_data
        assertFalse(stored.startsWith("/9j/"))
        assertTrue(String(CryptoUtils.decrypt(stored)).startsWith("/9j/"))

        // A file that is not an image is refused, and nothing more is uploaded.
        pick(Uri.fromFile(File(app.cacheDir, "notes.txt").apply { writeText("not an image") }))
        // The view model's failure path runs on the main looper, which this wait has to idle.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast() == "Failed to secure image: The file is not an image"
        }
        assertEquals(1, runBlocking { ApiClient.instance.getSecureImages(token = token) }.data!!.size)
    }

    private fun pick(uri: Uri) {
        // The button waits while a fetch or upload runs.
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithText("Add Image").assertIsEnabled() }.isSuccess }
        rule.onNodeWithText("Add Image").performClick()
        val activity = shadowOf(rule.activity)
        // The recorded picker intent is answered with RESULT_OK and the URI, as if a picker had
        // returned it.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun cryptoUtilsUsesAFreshIvAndRefusesTamperedText() {
        val sealed = CryptoUtils.encrypt("secret")
        // Identical ciphertexts for the same input would fail here.
        assertNotEquals(sealed, CryptoUtils.encrypt("secret"))
        assertEquals("secret", String(CryptoUtils.decrypt(sealed)))

        val bytes = Base64.decode(sealed, Base64.NO_WRAP)
        // Adds one to the last byte; Byte arithmetic gives an Int, so toByte wraps, for example
        // 127 to -128.
        bytes[bytes.size - 1] = (bytes.last() + 1).toByte()
        // decrypt has to detect the changed byte and throw, rather than return altered plaintext.
        assertThrows(GeneralSecurityException::class.java) { CryptoUtils.decrypt(Base64.encodeToString(bytes, Base64.NO_WRAP)) }
    }
}
