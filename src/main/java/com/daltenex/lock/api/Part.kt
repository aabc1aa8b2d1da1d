package com.daltenex.lock.api

data class Part(
    val text: String
)
