// Starts the stand-ins for the app's three outside servers (BackendStub, GeminiStub, ZapUpiStub) on
// 127.0.0.1, each on a free port, and points the app's base-URL settings at them.
package com.daltenex.lock.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

object StandIns {
    private val started by lazy {
        System.setProperty("lock.base_url", serve(BackendStub()) + "/service/")
        System.setProperty("lock.gemini_base_url", serve(GeminiStub()) + "/")
        System.setProperty("lock.zapupi_base_url", serve(ZapUpiStub()) + "/api")
    }

    fun start() = started

    private fun serve(handler: HttpHandler): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/", handler)
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }
}

internal fun HttpExchange.reply(code: Int, json: String) {
    val bytes = json.toByteArray()
    responseHeaders.add("Content-Type", "application/json")
    sendResponseHeaders(code, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

internal fun HttpExchange.body(): String = requestBody.bufferedReader().use { it.readText() }

/** Reads a query string or a form-urlencoded body. */
internal fun parseForm(text: String?): Map<String, String> =
    text.orEmpty().split("&").filter { "=" in it }.associate {
        val (key, value) = it.split("=", limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }
