// Billing stand-in for ZapUPI's /create-order: checks the order and answers with a payment URL on
// this stand-in. Nothing is ever paid: every order stays unpaid.
package com.daltenex.lock.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONObject

/**
 * Parses the JSON body, treating unreadable JSON as empty, and answers 200 echoing the order or
 * 400 naming the first failed check.
 */
class ZapUpiStub : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        val order = runCatching { JSONObject(exchange.body()) }.getOrDefault(JSONObject())
        val orderId = order.optString("order_id")
        val amount = order.optString("amount").toDoubleOrNull()
        val reply = when {
            !exchange.requestURI.path.endsWith("/create-order") -> error("Unknown endpoint")
            order.optString("zap_key").isBlank() -> error("Invalid zap_key")
            amount == null || amount <= 0 -> error("Invalid amount")
            orderId.isBlank() -> error("order_id is required")
            else -> JSONObject()
                .put("status", "success")
                .put("order_id", orderId)
                .put("payment_url", "http://127.0.0.1:${exchange.localAddress.port}/pay/$orderId")
                .put("payment_status", "unpaid")
        }
        exchange.reply(if (reply.getString("status") == "success") 200 else 400, reply.toString())
    }

    private fun error(message: String) = JSONObject().put("status", "error").put("message", message)
}
