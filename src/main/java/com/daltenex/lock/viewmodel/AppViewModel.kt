/*
 * Backs the app's screens with one view model that joins three sources: the remote API for login,
 * registration and profile images; the local database DAO for users, settings, profile images and
 * locked apps; and the package manager for launchable installed apps. Network and database work
 * runs in viewModelScope on the IO dispatcher. Results reach the UI as StateFlows or, for the
 * profile image, through a callback on the main thread. The app list is rebuilt each time the
 * locked-app table emits, so lock toggles written here flow back into appList and lockedCount
 * without further calls.
 */
package com.daltenex.lock.viewmodel

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltenex.lock.api.ApiClient
import com.daltenex.lock.api.GetProfileImageRequest
import com.daltenex.lock.api.LoginRequest
import com.daltenex.lock.api.RegisterRequest
import com.daltenex.lock.api.UploadProfileImageRequest
import com.daltenex.lock.db.AppSetting
import com.daltenex.lock.db.LockedApp
import com.daltenex.lock.db.MysticDatabase
import com.daltenex.lock.db.User
import com.daltenex.lock.db.UserProfileImage
import com.daltenex.lock.ui.theme.MysticPrimary
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val db = MysticDatabase.getDatabase(application).mysticDao()
    private val packageManager = application.packageManager

    private val _appList = MutableStateFlow<List<InstalledApp>>(emptyList())
    val appList: StateFlow<List<InstalledApp>> = _appList.asStateFlow()

    private val _lockedCount = MutableStateFlow(0)
    val lockedCount: StateFlow<Int> = _lockedCount.asStateFlow()

    private val _themeColor = MutableStateFlow(MysticPrimary)
    val themeColor: StateFlow<Color> = _themeColor.asStateFlow()

    /**
     * Exposed straight from the DAO, so collectors see later writes made by updateSetting or by
     * the login and register calls.
     */
    val settings: Flow<List<AppSetting>> = db.getAllSettings()

    init {
        // Starts the app scan as soon as the view model exists, so appList fills without a call
        // from the UI.
        loadApps()
    }

    suspend fun loginApi(email: String, password: String): Pair<Boolean, String> {
        return try {
            val response = ApiClient.instance.login(LoginRequest(email, password))
            // A failed response returns the server message; any exception becomes false with its
            // message, or "Unknown error" if it has none. Success keeps the user's token for
            // the vault.
            if (response.success) {
                // A successful response with null data stores no token but still reports success.
                response.data?.let { db.insertSetting(AppSetting("user_token", it.token)) }
                Pair(true, response.message)
            }
            else Pair(false, response.message)
        } catch (e: Exception) {
            e.printStackTrace()
            Pair(false, e.message ?: "Unknown error")
        }
    }

    suspend fun registerApi(email: String, password: String, name: String): Pair<Boolean, String> {
        return try {
            val response = ApiClient.instance.register(RegisterRequest(email, password, name))
            // Same flow as loginApi, storing the token under the same "user_token" key.
            if (response.success) {
                response.data?.let { db.insertSetting(AppSetting("user_token", it.token)) }
                Pair(true, response.message)
            }
            else Pair(false, response.message)
        } catch (e: Exception) {
            e.printStackTrace()
            Pair(false, e.message ?: "Unknown error")
        }
    }

    fun saveProfileImage(uri: Uri, context: Context, email: String): Job {
        // Returns the Job so a caller can join it and wait for the local save before reading the
        // image back with loadProfileImage.
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                val inputStream = context.contentResolver.openInputStream(uri)
                val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                val outputStream = ByteArrayOutputStream()
                // Quality 50 gives a smaller string at some loss of detail. If decodeStream yields
                // null, compress throws and the outer catch drops the whole save.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)
                val byteArray = outputStream.toByteArray()
                // Base64.DEFAULT breaks lines every 76 characters; getProfileBitmap decodes with
                // the same flag, which accepts them.
                val base64 = Base64.encodeToString(byteArray, Base64.DEFAULT)

                // The local row is written before the upload, so a failed upload still leaves the
                // image available to loadProfileImage.
                db.insertUserProfileImage(UserProfileImage(email, base64))

                // Also upload the image to the API
                try {
                    ApiClient.instance.uploadProfileImage(UploadProfileImageRequest(email, base64))
                } catch (e: Exception) {
                    // Upload failures are ignored
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null when the string is not valid Base64, because decode throws. It also returns
     * null when the bytes are not an image, because decodeByteArray returns null then.
     */
    fun getProfileBitmap(base64: String): Bitmap? {
        return try {
            val byteArray = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The lookup runs in a coroutine, so the answer comes through onResult as the Base64 string or
     * null, never as a return value.
     */
    fun loadProfileImage(email: String, onResult: (String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Try local DB first
            var result = db.getUserProfileImage(email)

            // If not found locally, try API
            if (result == null) {
                try {
                    val response = ApiClient.instance.getProfileImage(GetProfileImageRequest(email))
                    if (response.success && response.data != null) {
                        // A missing or empty "imageBase64" leaves result null.
                        val base64 = response.data["imageBase64"]
                        if (!base64.isNullOrEmpty()) {
                            db.insertUserProfileImage(UserProfileImage(email, base64))
                            // Reading the row back makes result the stored entity, so local and
                            // remote hits share one return path.
                            result = db.getUserProfileImage(email)
                        }
                    }
                } catch (e: Exception) {
                    // Ignore API fetch error
                }
            }

            // Switching to Main lets onResult touch UI state directly.
            withContext(Dispatchers.Main) {
                onResult(result?.imageBase64)
            }
        }
    }

    fun saveUser(email: String, name: String, isLoggedIn: Boolean) {
        // Runs in the background, so a getUser call made right after may not yet see this row.
        viewModelScope.launch(Dispatchers.IO) {
            db.insertUser(User(email, name, isLoggedIn))
        }
    }

    suspend fun getUser(email: String): User? {
        // Suspends instead of launching, so the caller gets the row directly; it is null when no
        // user has that email.
        return db.getUser(email)
    }

    fun updateSetting(key: String, value: String) {
        viewModelScope.launch(Dispatchers.IO) {
            db.insertSetting(AppSetting(key, value))
        }
    }

    fun setThemeColor(color: Color) {
        // Held only in memory, so a new view model starts again from MysticPrimary.
        _themeColor.value = color
    }

    fun loadApps() {
        viewModelScope.launch(Dispatchers.IO) {
            val packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
            val apps = packages
                .filter { it.packageName != getApplication<Application>().packageName && packageManager.getLaunchIntentForPackage(it.packageName) != null }
                .map {
                    // Packages with no applicationInfo become null here and are removed by
                    // filterNotNull.
                    val appInfo = it.applicationInfo ?: return@map null
                    InstalledApp(
                        it.packageName,
                        packageManager.getApplicationLabel(appInfo).toString(),
                        null,
                        (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    )
                }
                .filterNotNull()

            // collect suspends for as long as the flow keeps emitting, so this coroutine lasts
            // until viewModelScope is cancelled. Each emission reapplies lock state to the app
            // snapshot taken above, so newly installed apps appear only after another loadApps.
            db.getAllLockedApps().collect { locked ->
                val lockedMap = locked.associateBy { it.packageName }
                // This counts table rows, not listed apps: with 3 locked rows, one for an
                // uninstalled package, lockedCount is 3 while only 2 list entries show as locked.
                _lockedCount.value = locked.size
                _appList.value = apps.map {
                    it.copy(isLocked = lockedMap.containsKey(it.packageName))
                }.sortedBy { it.appName }
            }
        }
    }

    fun toggleAppLock(app: InstalledApp, locked: Boolean) {
        // Only writes the table; appList and lockedCount change once the collector in loadApps
        // sees the new rows.
        viewModelScope.launch(Dispatchers.IO) {
            if (locked) {
                db.insertLockedApp(LockedApp(app.packageName, app.appName))
            } else {
                db.deleteLockedApp(LockedApp(app.packageName, app.appName))
            }
        }
    }

    fun getAppIcon(packageName: String): Drawable? {
        return try {
            // getApplicationIcon throws for a package that is no longer installed, and that case
            // returns null.
            packageManager.getApplicationIcon(packageName)
        } catch (e: Exception) {
            null
        }
    }
}
