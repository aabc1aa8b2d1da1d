package com.daltenex.lock.api

data class RegisterRequest(
    val email: String,
    val password: String,
    val name: String
)
