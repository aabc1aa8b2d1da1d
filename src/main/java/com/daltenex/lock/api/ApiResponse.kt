/*
 * Generic envelope for backend calls; data is nullable, so callers must check it.
 */
package com.daltenex.lock.api

data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T?
)
