package com.daltenex.lock.api

data class LoginRequest(
    val email: String,
    val password: String
)
