/*
 * Immutable theme entry; premium and selected flags default to false, and the preview colour is
 * required.
 */
package com.daltenex.lock.ui.screens

import androidx.compose.ui.graphics.Color

data class ThemeModel(
    val name: String, val isPremium: Boolean = false,
    val isSelected: Boolean = false, val previewColor: Color)
