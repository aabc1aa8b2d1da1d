package com.daltenex.lock.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.daltenex.lock.ui.components.GlassCard
import com.daltenex.lock.ui.theme.MysticBackground
import com.daltenex.lock.ui.theme.MysticTextPrimary
import com.daltenex.lock.viewmodel.AppViewModel

/**
 * The installed launchable apps, as AppViewModel sorts them, each with a switch that locks it.
 */
@Composable
fun LockedAppsScreen(appViewModel: AppViewModel) {
    val apps by appViewModel.appList.collectAsState()

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MysticBackground).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Text(
                "Lock Apps",
                color = MysticTextPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 16.dp)
            )
        }
        items(apps, key = { it.packageName }) { app ->
            // The icon is drawn at a fixed size, since a drawable may have no intrinsic one.
            val icon = remember(app.packageName) {
                appViewModel.getAppIcon(app.packageName)?.toBitmap(96, 96)?.asImageBitmap()
            }
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (icon != null) Image(icon, contentDescription = null, modifier = Modifier.size(40.dp))
                    Text(app.appName, color = MysticTextPrimary, modifier = Modifier.weight(1f))
                    Switch(
                        checked = app.isLocked,
                        onCheckedChange = { appViewModel.toggleAppLock(app, it) },
                        modifier = Modifier.semantics { contentDescription = "Lock ${app.appName}" }
                    )
                }
            }
        }
    }
}
