/*
 * Shows the vault's decrypted bitmaps in a three-column grid and lets the user add an image
 * through the system content picker. The screen only reads VaultViewModel's images, isLoading and
 * message flows, and calls fetchSecureImages, uploadImage and clearMessage. All loading and
 * encryption happen in the view model. A picked Uri goes straight to uploadImage, and the grid
 * changes only when the images flow emits, not from the picker callback. A message makes a round
 * trip: the view model sets it, this screen shows it as a toast, then hands it back through
 * clearMessage.
 */
package com.daltenex.lock.ui.screens

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daltenex.lock.ui.theme.MysticBackground
import com.daltenex.lock.ui.theme.MysticTextPrimary
import com.daltenex.lock.viewmodel.VaultViewModel

/**
 * The secure gallery: images are encrypted before they leave the device and decrypted for the grid.
 */
@Composable
fun VaultScreen(viewModel: VaultViewModel = viewModel()) {
    val context = LocalContext.current
    val images by viewModel.images.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val message by viewModel.message.collectAsState()
    // GetContent gives null when the user leaves the picker without choosing, and the let then
    // skips the upload.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::uploadImage)
    }

    // Keyed on Unit, the fetch runs once each time the screen enters composition and never again
    // on recomposition alone.
    LaunchedEffect(Unit) { viewModel.fetchSecureImages() }
    // Each message is shown once, then cleared so the same text can show again later.
    LaunchedEffect(message) {
        message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearMessage()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(MysticBackground).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text("Secure Vault", color = MysticTextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Button(onClick = { picker.launch("image/*") }, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
            Text("Add Image")
        }
        Box(modifier = Modifier.fillMaxSize()) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each bitmap fills one cell. aspectRatio(1f) makes every cell square and Crop
                // fills it, so a wide or tall image is trimmed at the edges rather than
                // letterboxed.
                items(images) { bitmap ->
                    Image(
                        bitmap.asImageBitmap(),
                        contentDescription = "Vault image",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.aspectRatio(1f).clip(RoundedCornerShape(12.dp))
                    )
                }
            }
            // The spinner is placed after the grid in the same Box, so it is drawn on top of the
            // images rather than replacing them.
            if (isLoading) CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
    }
}
