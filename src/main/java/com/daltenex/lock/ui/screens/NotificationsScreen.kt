/*
 * Shows a scrollable notifications list built from a fixed set of four items, and opens a
 * full-screen detail dialog for whichever card is tapped. One remembered state,
 * selectedNotification, ties the two together: a card click stores its item, and the dialog's
 * dismiss request or close button sets it back to null, which drops the dialog on the next
 * recomposition. Each item's type selects a badge color and an icon through exhaustive when
 * expressions. The list and the dialog use the same mapping, but the list uses 0.1 alpha badges
 * with 20dp icons and the dialog uses 0.2 alpha badges with 40dp icons.
 */
package com.daltenex.lock.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import com.daltenex.lock.ui.components.GlassCard
import com.daltenex.lock.ui.theme.MysticBackground
import com.daltenex.lock.ui.theme.MysticCard
import com.daltenex.lock.ui.theme.MysticCyan
import com.daltenex.lock.ui.theme.MysticFailed
import com.daltenex.lock.ui.theme.MysticPrimary
import com.daltenex.lock.ui.theme.MysticTextPrimary
import com.daltenex.lock.ui.theme.MysticTextSecondary

/**
 * navController is nullable and defaults to null. The back button calls popBackStack through a
 * safe call, so without a controller tapping it does nothing.
 */
@Composable
fun NotificationsScreen(navController: NavController? = null) {
    // The list is rebuilt on every recomposition. The first argument is never read by this screen.
    // The last argument is a ready-made display string shown exactly as given, so no time
    // arithmetic happens here.
    val sampleNotifications = listOf(
        NotificationItem("1", "Admin Message", "Welcome to Mystic Lock! Ensure you grant all permissions for optimal security.", NotificationType.ADMIN, "2m ago"),
        NotificationItem("2", "Security Alert", "Intruder detected trying to unlock WhatsApp.", NotificationType.SECURITY, "1h ago"),
        NotificationItem("3", "Payment Successful", "You are now a PRO member for 1 Year.", NotificationType.INFO, "2h ago"),
        NotificationItem("4", "Admin Message", "Pro Lifetime plan is now available at a 50% discount!", NotificationType.ADMIN, "2 days ago")
    )

    // remember keeps the selection across recompositions but not across configuration changes. It
    // is a delegated var, which Kotlin cannot smart-cast, so each read below uses !! even inside
    // the null check.
    var selectedNotification by remember { mutableStateOf<NotificationItem?>(null) }

    // The dialog is declared before the list, but Dialog renders in its own window above the
    // screen, so source order does not decide stacking.
    if (selectedNotification != null) {
        // usePlatformDefaultWidth = false lets the Box below span the full screen width instead of
        // the platform's narrower dialog width. Combined with fillMaxSize, this makes the detail
        // view cover the screen.
        Dialog(
            onDismissRequest = { selectedNotification = null },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Box(modifier = Modifier.fillMaxSize().background(MysticBackground)) {
                Column(modifier = Modifier.fillMaxSize()) {
                    // The bar shows the title, and the body repeats it in a larger size. The bar
                    // uses MysticCard so it stands apart from the MysticBackground fill behind it.
                    TopAppBar(
                        title = { Text(selectedNotification!!.title, color = MysticTextPrimary) },
                        navigationIcon = {
                            IconButton(onClick = { selectedNotification = null }) {
                                Icon(Icons.Default.Close, contentDescription = null)
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = MysticCard)
                    )
                    Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                            // This is an 80dp circular badge at 20% of the type color, with the
                            // same color at full strength as the icon tint. For example, a
                            // SECURITY item gets a MysticFailed.copy(alpha = 0.2f) circle around a
                            // MysticFailed Security icon.
                            Box(
                                modifier = Modifier
                                    .padding(top = 16.dp)
                                    .size(80.dp)
                                    .background(
                                        when(selectedNotification!!.type) {
                                            NotificationType.ADMIN -> MysticPrimary.copy(alpha = 0.2f)
                                            NotificationType.SECURITY -> MysticFailed.copy(alpha = 0.2f)
                                            NotificationType.INFO -> MysticCyan.copy(alpha = 0.2f)
                                        },
                                        CircleShape
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = when(selectedNotification!!.type) {
                                        NotificationType.ADMIN -> Icons.Default.Campaign
                                        NotificationType.SECURITY -> Icons.Default.Security
                                        NotificationType.INFO -> Icons.Default.Info
                                    },
                                    contentDescription = null,
                                    modifier = Modifier.size(40.dp),
                                    tint = when(selectedNotification!!.type) {
                                        NotificationType.ADMIN -> MysticPrimary
                                        NotificationType.SECURITY -> MysticFailed
                                        NotificationType.INFO -> MysticCyan
                                    }
                                )
                            }
                            Spacer(Modifier.height(24.dp))
                            Text(selectedNotification!!.title, color = MysticTextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(8.dp))
                            Text(selectedNotification!!.time, color = MysticTextSecondary, fontSize = 14.sp)
                            Spacer(Modifier.height(32.dp))
                            // The full message appears here without a line limit, unlike the list
                            // row, which clips it to one line.
                            GlassCard(modifier = Modifier.fillMaxWidth()) {
                                Text(
                                    text = selectedNotification!!.message,
                                    modifier = Modifier.padding(16.dp),
                                    color = MysticTextPrimary,
                                    fontSize = 18.sp,
                                    lineHeight = 28.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MysticBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The transparent container lets the Column's MysticBackground show through behind the
        // bar. The back icon is tinted explicitly because this bar sets no content colors.
        TopAppBar(
            title = { Text("Notifications", color = MysticTextPrimary) },
            navigationIcon = {
                IconButton(onClick = { navController?.popBackStack() }) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = MysticTextPrimary)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
        
        // spacedBy(8dp) also spaces the header and the trailing spacer. Because the header adds
        // 16dp of bottom padding, the gap above the first card is 16 + 8 = 24dp.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Text(
                    "Recent Alerts",
                    color = MysticTextPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 16.dp)
                )
            }
            // Items have no key, so list position serves as their identity. The click handler
            // captures each row's own item, and assigning it to selectedNotification is what makes
            // the dialog appear.
            items(sampleNotifications) { notification ->
                GlassCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { selectedNotification = notification }
                ) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The list badge is a 40dp circle at 10% alpha with a 20dp icon. This is
                        // half the dialog's sizes and half its background alpha.
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .background(
                                    when(notification.type) {
                                        NotificationType.ADMIN -> MysticPrimary.copy(alpha = 0.1f)
                                        NotificationType.SECURITY -> MysticFailed.copy(alpha = 0.1f)
                                        NotificationType.INFO -> MysticCyan.copy(alpha = 0.1f)
                                    },
                                    CircleShape
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = when(notification.type) {
                                    NotificationType.ADMIN -> Icons.Default.Campaign
                                    NotificationType.SECURITY -> Icons.Default.Security
                                    NotificationType.INFO -> Icons.Default.Info
                                },
                                contentDescription = null,
                                tint = when(notification.type) {
                                    NotificationType.ADMIN -> MysticPrimary
                                    NotificationType.SECURITY -> MysticFailed
                                    NotificationType.INFO -> MysticCyan
                                },
                                modifier = Modifier.size(20.dp)
                            )
                        }
                        Spacer(Modifier.width(16.dp))
                        // weight(1f) gives the text column whatever width is left after the 40dp
                        // badge, the 16dp spacer and the time text. That keeps the time pinned to
                        // the row's end. Only the message is capped at one line; the title may
                        // wrap.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(notification.title, color = MysticTextPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                            Text(notification.message, color = MysticTextSecondary, fontSize = 12.sp, maxLines = 1)
                        }
                        // The time is drawn at 60% of MysticTextSecondary's alpha and 10sp, so it
                        // reads weaker than the message above it.
                        Text(
                            notification.time,
                            color = MysticTextSecondary.copy(alpha = 0.6f),
                            fontSize = 10.sp
                        )
                    }
                }
            }
            // The last card can scroll 60dp plus one 8dp gap above the list's bottom edge.
            item {
                Spacer(Modifier.height(60.dp))
            }
        }
    }
}
