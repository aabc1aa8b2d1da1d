// Stand-in for Gemini's generateContent: reads the user's command out of the request and answers,
// in the candidates -> content -> parts -> text shape, the JSON that the app's system prompt asks for.
package com.daltenex.lock.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONArray
import org.json.JSONObject

class GeminiStub : HttpHandler {
    private val packageName = Regex("""[a-zA-Z]\w*(\.[a-zA-Z_]\w*)+""")

    override fun handle(exchange: HttpExchange) {
        val request = JSONObject(exchange.body())
        if (parseForm(exchange.requestURI.rawQuery)["key"].isNullOrBlank()) {
            return exchange.reply(403, JSONObject().put("error", JSONObject().put("message", "API key missing")).toString())
        }
        val text = request.getJSONArray("contents").getJSONObject(0).getJSONArray("parts").getJSONObject(0).getString("text")
        val command = text.substringAfter("User Command:").trim()
        val words = command.lowercase().split(Regex("[^a-z]+"))
        val target = packageName.find(command)?.value.orEmpty()
        // Gemini's generateContent answers from a language model; this stub only looks for the
        // words unlock, lock or status, and a dotted package name, to choose the action.
        val action = when {
            "unlock" in words && target.isNotEmpty() -> "unlock"
            "lock" in words && target.isNotEmpty() -> "lock"
            "status" in words -> "status"
            else -> "none"
        }
        val response = when (action) {
            "lock" -> "Done, $target is locked now."
            "unlock" -> "Okay, $target is unlocked."
            "status" -> "Mystic Lock is guarding your apps."
            else -> "Sorry, I could not tell which app you mean."
        }
        val answer = JSONObject().put("response", response).put("action_type", action).put("target_app_package", target)
        val content = JSONObject().put("role", "model").put("parts", JSONArray().put(JSONObject().put("text", answer.toString())))
        exchange.reply(200, JSONObject().put("candidates", JSONArray().put(JSONObject().put("content", content))).toString())
    }
}
