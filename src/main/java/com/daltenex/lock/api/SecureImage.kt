/*
 * One gallery item; the snake_case property names match the backend's JSON keys directly.
 */
package com.daltenex.lock.api

data class SecureImage(
    val id: Int,
    val image_data: String,
    val created_at: String
)
