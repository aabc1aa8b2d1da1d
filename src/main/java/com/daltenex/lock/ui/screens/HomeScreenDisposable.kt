/*
 * Serves as the result of a Compose DisposableEffect, removing the given lifecycle event observer
 * from its owner's lifecycle once disposed.
 */
package com.daltenex.lock.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class HomeScreenDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() { lifecycleOwner.lifecycle.removeObserver(observer) }
}
