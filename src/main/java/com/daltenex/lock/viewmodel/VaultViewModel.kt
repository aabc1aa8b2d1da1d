/*
 * Keeps an image vault for the UI: it downloads encrypted entries from the API, turns each into a
 * Bitmap, and publishes the results through read-only StateFlows along with a loading flag and a
 * message. Uploads go the other way. The picked Uri is decoded, compressed to JPEG and
 * base64-encoded, then passed through CryptoUtils.encrypt and sent with the stored user token,
 * after which the grid is fetched again. Both operations run in viewModelScope and share the same
 * loading and message flows.
 */
package com.daltenex.lock.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltenex.lock.api.ApiClient
import com.daltenex.lock.db.MysticDatabase
import com.daltenex.lock.utils.CryptoUtils
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class VaultViewModel(application: Application) : AndroidViewModel(application) {

    private val context = application.applicationContext
    /**
     * Used only to read the token from the settings table.
     */
    private val db = MysticDatabase.getDatabase(application).mysticDao()

    // Live state of successfully decrypted bitmaps for the UI
    private val _images = MutableStateFlow<List<Bitmap>>(emptyList())
    val images: StateFlow<List<Bitmap>> = _images.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    // The signed-in user's own token, stored at login or registration; empty before either.
    private suspend fun userToken() = db.getAllSettings().first().find { it.key == "user_token" }?.value.orEmpty()

    /**
     * Fetches the encrypted base64 blobs from server and decrypts locally into Bitmaps
     */
    fun fetchSecureImages() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // The token is read again from settings on every fetch, so a login that happens
                // later is picked up.
                val response = ApiClient.instance.getSecureImages(token = userToken())
                if (response.success && response.data != null) {
                    // Decrypt payloads on a background thread
                    val decryptedBitmaps = withContext(Dispatchers.Default) {
                        // An entry is dropped if decryption or base64 decoding throws, or if
                        // decodeByteArray returns null for bytes that are not an image; for
                        // example, five entries with one bad payload give four bitmaps.
                        response.data.mapNotNull { vaultImage ->
                            try {
                                val decryptedBytes = CryptoUtils.decrypt(vaultImage.image_data)
                                // The decrypted payload is itself base64 text of the JPEG,
                                // mirroring steps 2 and 3 of uploadImage.
                                val jpegBytes = Base64.decode(decryptedBytes, Base64.DEFAULT)
                                BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
                            } catch (e: Exception) {
                                // Only display items that successfully decrypt
                                null
                            }
                        }
                    }
                    // The whole list is replaced, not appended to.
                    _images.value = decryptedBitmaps
                } else {
                    // On a server-side failure the previously shown images are kept.
                    _message.value = response.message
                }
            } catch (e: Exception) {
                // Network or parsing errors land here and leave the current images unchanged.
                _message.value = "Failed to fetch images from vault"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Reads the image -> compresses -> base64 string -> encrypts -> uploads to storage
     */
    fun uploadImage(uri: Uri) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // 1. Read stream contents
                val base64String = withContext(Dispatchers.IO) {
                    val inputStream = context.contentResolver.openInputStream(uri)
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    // The stream is closed after decoding because decodeStream reads it to the
                    // end.
                    inputStream?.close()
                    // A file that cannot be decoded as an image fails here, before anything is
                    // encrypted or uploaded.
                    checkNotNull(bitmap) { "The file is not an image" }

                    // 2. Compress as JPEG
                    val outStream = ByteArrayOutputStream()
                    // Quality runs 0 to 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream)
                    val rawBytes = outStream.toByteArray()
                    // Base64.DEFAULT inserts line breaks, which the DEFAULT decode in
                    // fetchSecureImages accepts.
                    Base64.encodeToString(rawBytes, Base64.DEFAULT)
                }

                if (base64String != null) {
                    // 3. Encrypt
                    val encryptedString = withContext(Dispatchers.Default) {
                        CryptoUtils.encrypt(base64String)
                    }

                    // 4. Upload to the backend
                    val response = ApiClient.instance.uploadSecureImage(token = userToken(), imageData = encryptedString)
                    if (response.success) {
                        // On success the grid is reloaded through fetchSecureImages, which starts
                        // its own coroutine and its own loading cycle.
                        _message.value = "Image securely protected"
                        // Reload grid
                        fetchSecureImages()
                    } else {
                        _message.value = response.message
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // This includes the checkNotNull text when the picked file is not an image.
                _message.value = "Failed to secure image: ${e.localizedMessage}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * StateFlow does not emit a value equal to the current one, so resetting to null lets the same
     * message text be shown again later.
     */
    fun clearMessage() {
        _message.value = null
    }
}
