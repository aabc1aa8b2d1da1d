/*
 * Only token is non-nullable, so a reply without it fails to parse.
 */
package com.daltenex.lock.api

data class User(
    val id: Int?,
    val name: String?,
    val email: String?,
    val token: String
)
