/*
 * Builds two lazily created Retrofit clients that share one Moshi instance with Kotlin reflection
 * adapters: one for the app backend and one for the Generative Language API. A JVM system property
 * can override each base URL.
 */
package com.daltenex.lock.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    private const val BASE_URL = "https://backend.example/service/"
    private const val GEMINI_BASE_URL = "https://generativelanguage.googleapis.com/"

    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Built on first access. If the lock.base_url system property is set, it replaces BASE_URL,
     * and Retrofit requires that value to end in a slash.
     */
    val instance: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("lock.base_url", BASE_URL))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ApiService::class.java)
    }

    val geminiInstance: GeminiApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("lock.gemini_base_url", GEMINI_BASE_URL))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(GeminiApiService::class.java)
    }
}
