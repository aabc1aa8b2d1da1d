package com.daltenex.lock.api

data class Candidate(
    val content: Content?
)
