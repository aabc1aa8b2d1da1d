/*
 * Candidates may be absent from the reply, so callers must null-check it.
 */
package com.daltenex.lock.api

data class GeminiResponse(
    val candidates: List<Candidate>?
)
