package com.daltenex.lock.api

data class Content(
    val parts: List<Part>,
    val role: String? = null
)
