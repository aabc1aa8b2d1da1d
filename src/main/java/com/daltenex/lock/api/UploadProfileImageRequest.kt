package com.daltenex.lock.api

/**
 * Request body for uploading a profile photo Base64 to the server.
 * email: identifies the user
 * imageBase64: Base64-encoded image string
 */
data class UploadProfileImageRequest(
    val email: String,
    val imageBase64: String
)
