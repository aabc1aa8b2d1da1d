package com.daltenex.lock.ui.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daltenex.lock.ui.components.GlassCard
import com.daltenex.lock.ui.theme.MysticBackground
import com.daltenex.lock.ui.theme.MysticTextPrimary
import com.daltenex.lock.ui.theme.MysticTextSecondary

/**
 * The intruder photo log: who tried to open a locked app, and when.
 */
@SuppressLint("DiscouragedApi")
@Composable
fun SecurityCenterScreen() {
    val context = LocalContext.current
    val samplePhotos = listOf(
        IntruderPhoto("1", "12 Dec 2026", "10:42 PM", "intruder_placeholder", "WhatsApp"),
        IntruderPhoto("2", "10 Dec 2026", "08:15 AM", "intruder_placeholder", "Gallery"),
        IntruderPhoto("3", "07 Dec 2026", "06:30 PM", "intruder_placeholder", "Instagram")
    )

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MysticBackground).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Text(
                "Intruder Log",
                color = MysticTextPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 16.dp)
            )
        }
        items(samplePhotos, key = { it.id }) { photo ->
            // imageRes names a drawable of the app.
            val imageId = context.resources.getIdentifier(photo.imageRes, "drawable", context.packageName)
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painterResource(imageId),
                        contentDescription = "Intruder photo",
                        modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp))
                    )
                    Column(modifier = Modifier.padding(start = 16.dp)) {
                        Text(photo.appName, color = MysticTextPrimary, fontWeight = FontWeight.Bold)
                        Text(photo.date, color = MysticTextSecondary, fontSize = 12.sp)
                        Text(photo.time, color = MysticTextSecondary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
