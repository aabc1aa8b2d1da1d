/*
 * Optional sampling and output-format settings; null fields are omitted when serialized.
 */
package com.daltenex.lock.api

data class GenerationConfig(
    val temperature: Float? = null,
    val responseMimeType: String? = null
)
