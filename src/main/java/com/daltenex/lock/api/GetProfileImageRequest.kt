package com.daltenex.lock.api

data class GetProfileImageRequest(
    val email: String
)
