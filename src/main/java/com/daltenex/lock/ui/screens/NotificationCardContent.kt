/*
 * Draws one notification as a row: a circular badge whose icon and colours depend on the
 * notification type, then a column with the title, time and a one-line message. The content is a
 * member extension invoke on ColumnScope, so it can run only where a ColumnScope receiver is in
 * scope. Every value shown comes from the single NotificationItem given to the constructor, and
 * nothing here holds state or handles clicks.
 */
package com.daltenex.lock.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daltenex.lock.ui.theme.MysticCyan
import com.daltenex.lock.ui.theme.MysticFailed
import com.daltenex.lock.ui.theme.MysticPrimary
import com.daltenex.lock.ui.theme.MysticTextPrimary
import com.daltenex.lock.ui.theme.MysticTextSecondary

/**
 * Holds the one notification whose content invoke draws; a new instance is needed for each item.
 */
internal class NotificationCardContent(
    private val notification: NotificationItem,
) {
    @Composable
    @Suppress("ktlint:standard:function-naming")
    operator fun ColumnScope.invoke() {
            Row(
                modifier =
                    Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Icon based on type
                val iconBg =
                    when (notification.type) {
                        // Each badge background is the type's colour at 20% alpha, the same base
                        // colour that tints the icon below, so the badge reads as a faint version
                        // of the icon colour.
                        NotificationType.ADMIN -> MysticPrimary.copy(alpha = 0.2f)
                        NotificationType.SECURITY -> MysticFailed.copy(alpha = 0.2f)
                        NotificationType.INFO -> MysticCyan.copy(alpha = 0.2f)
                    }

                // The badge is fixed at 48dp square and clipped to a circle by the background
                // shape; the icon is centred inside it.
                Box(
                    modifier =
                        Modifier
                            .size(48.dp)
                            .background(iconBg, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // These three when expressions are exhaustive over NotificationType, so adding
                    // an enum entry stops compilation until each of them handles it.
                    val icon =
                        when (notification.type) {
                            NotificationType.ADMIN -> Icons.Default.Campaign
                            NotificationType.SECURITY -> Icons.Default.Security
                            NotificationType.INFO -> Icons.Default.Info
                        }
                    val tint =
                        when (notification.type) {
                            NotificationType.ADMIN -> MysticPrimary
                            NotificationType.SECURITY -> MysticFailed
                            NotificationType.INFO -> MysticCyan
                        }
                    // A null contentDescription makes accessibility services skip the icon, so the
                    // type is conveyed only visually.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = tint,
                    )
                }

                Spacer(modifier = Modifier.width(16.dp))

                // Weight 1f gives the text column whatever row width is left after the 16dp
                // padding on each side, the 48dp badge and the 16dp spacer.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // SpaceBetween puts the title at the start and the time at the end; the title
                    // has no line limit, so a long title can wrap onto several lines.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = notification.title,
                            color = MysticTextPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = notification.time,
                            color = MysticTextSecondary,
                            fontSize = 12.sp,
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    // The message is cut to a single line, ending in an ellipsis when it
                    // overflows.
                    Text(
                        text = notification.message,
                        color = MysticTextSecondary,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
        }
    }
}
