/*
 * Decides what the app shows at launch and supplies reusable composable lambdas for its
 * navigation. lockGate reads the settings flow from AppViewModel and chooses one of four views: a
 * blank background while settings load, PIN setup when no PIN is stored, the lock screen until the
 * PIN is entered, and then MysticLockApp. The remaining fields are single-line icon and label
 * composables, plus two screen lambdas whose signature matches navigation destination content.
 */
package com.daltenex.lock

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.compose.runtime.collectAsState
import com.daltenex.lock.ui.screens.AppLockScreen
import com.daltenex.lock.ui.screens.PinSetupScreen
import com.daltenex.lock.ui.screens.SecurityCenterScreen
import com.daltenex.lock.ui.screens.VaultScreen
import com.daltenex.lock.ui.theme.MyApplicationTheme
import com.daltenex.lock.ui.theme.MysticBackground
import com.daltenex.lock.viewmodel.AppViewModel

internal object MainActivityComposables {
    @JvmField
    var lockGate: @Composable () -> Unit =
        @Composable {
            // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
            // MysticLockApp receives the same instance that was used for the PIN check.
            val appViewModel: AppViewModel = viewModel()
            val themeColor by appViewModel.themeColor.collectAsState()
            // Observe settings to check for the PIN
            val settings by appViewModel.settings.collectAsState(initial = null)
            // A null initial value marks "not loaded yet". A loaded but empty list still counts as
            // loaded; appPin is then null, so the setup branch is shown.
            val isLoaded = settings != null
            // find takes the first entry with key app_pin. An entry whose value is empty is
            // treated the same as a missing entry.
            val appPin = settings?.find { it.key == "app_pin" }?.value

            // The theme wraps all three branches, so the loading background and the lock screen
            // also use the seed color.
            MyApplicationTheme(seedColorValue = themeColor) {
                if (!isLoaded) {
                    // Wait for settings to load before deciding to show Lock Screen
                    // Shows empty screen instead of flashing lock screen
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .background(MysticBackground))
                } else if (appPin.isNullOrEmpty()) {
                    // 1. FIRST TIME SETUP: No PIN found in database
                    PinSetupScreen(onPinSet = { newPin ->
                        appViewModel.updateSetting("app_pin", newPin)
                    })
                } else {
                    // 2. LOGIN FLOW: PIN exists, require verification
                    var isAuthenticated by remember { mutableStateOf(false) }
                    // The flag is held with remember, not rememberSaveable, so it is lost on
                    // configuration changes and whenever this branch leaves composition. Once
                    // settings emits a newly set PIN, this branch starts unauthenticated, so the
                    // user must enter the PIN they just chose.
                    if (!isAuthenticated) {
                        // The entered PIN is checked inside AppLockScreen against storedPin.
                        // onUnlock only flips the local flag; it does not change settings.
                        AppLockScreen(
                            appName = "Mystic Lock",
                            storedPin = appPin,
                            onUnlock = { isAuthenticated = true })
                    } else {
                        // Once logged in, show the main app navigation
                        MysticLockApp(appViewModel)
                    }
                }
            }
        }

    /**
     * All icon lambdas use a fixed 24.dp size, so the navigation items line up.
     */
    @JvmField
    var homeIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Home,
            contentDescription = "Home",
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Labels are kept to one line at 10.sp with no wrapping, and longer text ends in an ellipsis,
     * so every item keeps the same height.
     */
    @JvmField
    var homeLabel: @Composable () -> Unit = @Composable {
        Text("Home", maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis, fontSize = 10.sp)
    }

    @JvmField
    var lockedIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Default.Lock, contentDescription = "Locked Apps", modifier = Modifier.size(24.dp))
    }

    @JvmField
    var lockedLabel: @Composable () -> Unit = @Composable {
        Text("Locked", maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis, fontSize = 10.sp)
    }

    @JvmField
    var vaultIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Default.Image, contentDescription = "Vault", modifier = Modifier.size(24.dp))
    }

    @JvmField
    var vaultLabel: @Composable () -> Unit = @Composable {
        Text("Vault", maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis, fontSize = 10.sp)
    }

    @JvmField
    var securityIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Security,
            contentDescription = "Security",
            modifier = Modifier.size(24.dp)
        )
    }

    @JvmField
    var securityLabel: @Composable () -> Unit = @Composable {
        Text("Security", maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis, fontSize = 10.sp)
    }

    @JvmField
    var settingsIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Default.Settings, contentDescription = "Settings", modifier = Modifier.size(24.dp))
    }

    @JvmField
    var settingsLabel: @Composable () -> Unit = @Composable {
        Text("Settings", maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis, fontSize = 10.sp)
    }

    /**
     * The scope and back-stack entry are ignored, so this destination reads no route arguments and
     * uses no transition scope.
     */
    @JvmField
    var securityScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
        @Composable { _, _ ->
            SecurityCenterScreen()
        }

    /**
     * Same shape as securityScreen; VaultScreen likewise receives no navigation arguments.
     */
    @JvmField
    var vaultScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
        @Composable { _, _ ->
            VaultScreen()
        }
}
