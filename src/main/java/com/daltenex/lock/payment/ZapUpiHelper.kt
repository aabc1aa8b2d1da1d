/*
 * Creates payment orders over HTTP. createOrder builds a JSON body with the key, order id, amount
 * and the three redirect URLs, sends it through postRequest on the IO dispatcher, and reads the
 * status from the reply. postRequest posts the body and returns the reply as text. The object
 * keeps no mutable state.
 */
package com.daltenex.lock.payment

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ZapUpiHelper {

    private const val BASE_URL = "https://pay.zapupi.com/api"

    // Redirect URLs sent with each order
    const val SUCCESS_URL = "https://zapupi.com/payment?s=s"
    const val FAILED_URL = "https://zapupi.com/payment?s=f"
    const val TIMEOUT_URL = "https://zapupi.com/payment?s=t"

    /**
     * Creates a payment order with ZapUPI.
     * Returns a Pair of (payment_url, order_id) or null if failed.
     */
    suspend fun createOrder(
        zapKey: String,
        amount: String,
        orderId: String
    ): Pair<String, String>? = withContext(Dispatchers.IO) {
        // Network failures, replies that are not JSON and JSON errors are all caught below and
        // become null, so callers only ever get a pair or null.
        try {
            val payload = JSONObject().apply {
                put("zap_key", zapKey)
                put("order_id", orderId)
                put("amount", amount)
                put("success_url", SUCCESS_URL)
                put("failed_url", FAILED_URL)
                put("timeout_url", TIMEOUT_URL)
            }

            val responseText = postRequest("/create-order", payload.toString())
            val json = JSONObject(responseText)

            // Any other status, including a missing one, gives null; a successful reply that lacks
            // either field gives empty strings rather than null.
            if (json.optString("status") == "success") {
                val paymentUrl = json.optString("payment_url", "")
                val returnedOrderId = json.optString("order_id", "")
                return@withContext Pair(paymentUrl, returnedOrderId)
            }
            return@withContext null
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext null
        }
    }

    private fun postRequest(endpoint: String, jsonBody: String): String {
        // When the system property is set, it replaces the base URL, and the endpoint is appended
        // to that value instead.
        val url = URL(System.getProperty("lock.zapupi_base_url", BASE_URL) + endpoint)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true
        conn.connectTimeout = 15000
        conn.readTimeout = 15000

        val os = conn.outputStream
        os.write(jsonBody.toByteArray())
        os.flush()
        os.close()

        // Every code except 200, including other 2xx codes, is read from the error stream, and
        // createOrder then parses that body as JSON.
        val inputStream: InputStream = if (conn.responseCode == 200)
            conn.inputStream
        else
            conn.errorStream

        return inputStream.bufferedReader().use { it.readText() }
    }
}
