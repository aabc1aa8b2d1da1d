/*
 * Only contents is required; Moshi leaves null optional fields out of the JSON.
 */
package com.daltenex.lock.api

data class GeminiRequest(
    val contents: List<Content>,
    val generationConfig: GenerationConfig? = null,
    val systemInstruction: Content? = null
)
