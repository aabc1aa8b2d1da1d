/*
 * Calls ApiClient and ZapUpiHelper directly, with no UI, and checks their results and messages for
 * both accepted and refused requests.
 */
package com.daltenex.lock

import com.daltenex.lock.api.ApiClient
import com.daltenex.lock.api.LoginRequest
import com.daltenex.lock.api.RegisterRequest
import com.daltenex.lock.payment.ZapUpiHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StandInsTest : StandInTest() {
    @Test
    fun backendRegistersLogsInAndServesThemesToAToken() = runBlocking<Unit> {
        val api = ApiClient.instance
        assertTrue(api.register(RegisterRequest("ravi@example.com", "pw1", "Ravi")).success)
        // The same email with a different password and name still counts as a duplicate.
        assertEquals("Email already registered", api.register(RegisterRequest("ravi@example.com", "pw2", "R")).message)
        assertEquals("Invalid email or password", api.login(LoginRequest("ravi@example.com", "wrong")).message)

        val user = api.login(LoginRequest("ravi@example.com", "pw1")).data!!
        assertEquals("Ravi", user.name)
        val themes = api.getPremiumThemes(token = user.token)
        assertTrue(themes.success && themes.data!!.all { it["name"] != null && it["color"] != null })
        assertFalse(api.getPremiumThemes(token = "").success)
    }

    @Test
    fun zapUpiCreatesOrdersAndRefusesBadOnes() = runBlocking<Unit> {
        val (url, id) = ZapUpiHelper.createOrder("key", "99", "ORDER1")!!
        assertEquals("ORDER1", id)
        assertTrue(url.endsWith("/pay/ORDER1"))
        // A blank key and a negative amount each give null instead of a url and id pair.
        assertNull(ZapUpiHelper.createOrder("", "99", "ORDER2"))
        assertNull(ZapUpiHelper.createOrder("key", "-5", "ORDER3"))
    }
}
