package com.daltenex.lock

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.daltenex.lock.ui.screens.HomeScreen
import com.daltenex.lock.ui.screens.LockedAppsScreen
import com.daltenex.lock.ui.screens.NotificationsScreen
import com.daltenex.lock.ui.screens.SettingsScreen
import com.daltenex.lock.ui.screens.VoiceAssistantScreen
import com.daltenex.lock.ui.theme.MysticBackground
import com.daltenex.lock.ui.theme.MysticCard
import com.daltenex.lock.viewmodel.AppViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = MainActivityComposables.lockGate)
    }
}

/**
 * The app behind the lock: a bottom bar of the five tabs over a NavHost. Notifications and the
 * voice assistant are reached from Home.
 */
@Composable
fun MysticLockApp(appViewModel: AppViewModel) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val tabs = listOf(
        Triple("home", MainActivityComposables.homeIcon, MainActivityComposables.homeLabel),
        Triple("locked", MainActivityComposables.lockedIcon, MainActivityComposables.lockedLabel),
        Triple("vault", MainActivityComposables.vaultIcon, MainActivityComposables.vaultLabel),
        Triple("security", MainActivityComposables.securityIcon, MainActivityComposables.securityLabel),
        Triple("settings", MainActivityComposables.settingsIcon, MainActivityComposables.settingsLabel)
    )
    Scaffold(
        containerColor = MysticBackground,
        bottomBar = {
            NavigationBar(containerColor = MysticCard) {
                tabs.forEach { (route, icon, label) ->
                    NavigationBarItem(
                        selected = backStackEntry?.destination?.route == route,
                        onClick = {
                            navController.navigate(route) {
                                popUpTo(navController.graph.findStartDestination().id)
                                launchSingleTop = true
                            }
                        },
                        icon = icon,
                        label = label
                    )
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = "home", modifier = Modifier.padding(padding)) {
            composable("home") { HomeScreen(appViewModel, navController) }
            composable("locked") { LockedAppsScreen(appViewModel) }
            composable("vault", content = MainActivityComposables.vaultScreen)
            composable("security", content = MainActivityComposables.securityScreen)
            composable("settings") { SettingsScreen(appViewModel) }
            composable("notifications") { NotificationsScreen(navController) }
            composable("voice") { VoiceAssistantScreen() }
        }
    }
}
