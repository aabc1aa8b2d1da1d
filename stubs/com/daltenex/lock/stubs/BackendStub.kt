// Stand-in for the app's backend (api.php): keeps users, profile images and secure images in
// memory and answers each action that ApiService names in ApiResponse's shape.
package com.daltenex.lock.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class BackendStub : HttpHandler {
    private class Account(val id: Int, val name: String, val email: String, val password: String, val token: String) {
        fun toJson() = JSONObject().put("id", id).put("name", name).put("email", email).put("token", token)
    }

    private val accounts = mutableMapOf<String, Account>()
    private val profileImages = mutableMapOf<String, String>()
    private val secureImages = mutableListOf<Pair<String, JSONObject>>()
    private val premiumThemes = listOf("Aurora" to "#FF7E57C2", "Crimson" to "#FFE53935", "Gold" to "#FFFFB300")

    override fun handle(exchange: HttpExchange) = synchronized(this) {
        val body = exchange.body()
        val json = if (body.trimStart().startsWith("{")) JSONObject(body) else JSONObject()
        val params = parseForm(exchange.requestURI.rawQuery) + if (json.length() == 0) parseForm(body) else emptyMap()
        val reply = when (params["action"]) {
            "register" -> register(json)
            "login" -> login(json)
            "themes" -> themes(params["token"])
            "upload_profile_image" -> uploadProfileImage(json)
            "get_profile_image" -> profileImages[json.optString("email")]
                ?.let { ok("Profile image found", JSONObject().put("imageBase64", it)) }
                ?: fail("No profile image")
            "upload_secure_image" -> uploadSecureImage(params["token"], params["image_data"])
            "get_secure_images" -> params["token"].takeUnless { it.isNullOrBlank() }
                ?.let { token -> ok("Secure images", JSONArray(secureImages.filter { it.first == token }.map { it.second })) }
                ?: fail("Token required")
            else -> fail("Unknown action")
        }
        exchange.reply(200, reply.toString())
    }

    private fun register(request: JSONObject): JSONObject {
        val email = request.optString("email").trim().lowercase()
        val password = request.optString("password")
        if (email.isEmpty() || password.isEmpty()) return fail("Email and password are required")
        if (email in accounts) return fail("Email already registered")
        val account = Account(accounts.size + 1, request.optString("name", email), email, password, UUID.randomUUID().toString())
        accounts[email] = account
        return ok("Registration successful", account.toJson())
    }

    private fun login(request: JSONObject): JSONObject {
        val account = accounts[request.optString("email").trim().lowercase()]
        if (account == null || account.password != request.optString("password")) return fail("Invalid email or password")
        return ok("Login successful", account.toJson())
    }

    private fun themes(token: String?): JSONObject {
        if (token.isNullOrBlank()) return fail("Token required")
        if (accounts.values.none { it.token == token }) return fail("Invalid token")
        return ok("Premium themes", JSONArray(premiumThemes.map { JSONObject().put("name", it.first).put("color", it.second) }))
    }

    private fun uploadProfileImage(request: JSONObject): JSONObject {
        val email = request.optString("email")
        val image = request.optString("imageBase64")
        if (email.isEmpty() || image.isEmpty()) return fail("Email and image are required")
        profileImages[email] = image
        return ok("Profile image saved", null)
    }

    private fun uploadSecureImage(token: String?, imageData: String?): JSONObject {
        if (token.isNullOrBlank() || imageData.isNullOrEmpty()) return fail("Token and image are required")
        val image = JSONObject()
            .put("id", secureImages.size + 1)
            .put("image_data", imageData)
            .put("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        secureImages += token to image
        return ok("Image uploaded", JSONObject().put("id", image.getInt("id")))
    }

    private fun ok(message: String, data: Any?) =
        JSONObject().put("success", true).put("message", message).put("data", data ?: JSONObject.NULL)

    private fun fail(message: String) =
        JSONObject().put("success", false).put("message", message).put("data", JSONObject.NULL)
}
