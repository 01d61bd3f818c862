/*
 * Tests the sign-in flow of PelvolinAuthService and PelvolinConnectionService against a backend
 * server started for each test. Each started server is recorded and stopped in tearDown. OutWatch
 * captures System.out, so browsed can count the sign-ins that went through the browser and return
 * their URLs. setUp reloads an empty profile store and clears preventLogin, because a sign-in that
 * fails sets it on the shared service.
 */
package io.pelvolin.jetbrains.auth

import com.intellij.openapi.components.service
import io.pelvolin.jetbrains.TestSupport.OutWatch
import io.pelvolin.jetbrains.TestSupport.activeProfile
import io.pelvolin.jetbrains.TestSupport.browsed
import io.pelvolin.jetbrains.TestSupport.clearProfiles
import io.pelvolin.jetbrains.TestSupport.startServer
import io.pelvolin.jetbrains.TestSupport.waitUntil
import io.pelvolin.jetbrains.gateway.Credentials
import io.pelvolin.jetbrains.gateway.PelvolinConnectionService
import io.pelvolin.jetbrains.gateway.PelvolinProfileManagement
import java.net.URI
import java.net.URLDecoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Instant
import java.util.Base64
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.server.BackendServer

/** Sign-in through the Keycloak stand-in, the token kept and refreshed; failed sign-ins. */
class SignInTest {
    private val servers = mutableListOf<BackendServer>()
    /**
     * The application service is shared across tests, so its preventLogin and its clients carry
     * over unless setUp resets them.
     */
    private val service = service<PelvolinConnectionService>()

    @BeforeEach
    fun setUp() {
        clearProfiles()
        PelvolinProfileManagement.initialize()
        service.preventLogin = false
    }

    @AfterEach
    fun tearDown() = servers.forEach { it.stop() }

    /**
     * Recorded so tearDown stops the server even when the test fails.
     */
    private fun server(tokenSeconds: Long = 300) = startServer(tokenSeconds).also { servers += it }
    /**
     * Validity depends only on the exp claim of the access token, as the last test shows.
     */
    private fun valid(profile: io.pelvolin.jetbrains.gateway.ProfileWithId) = PelvolinAuthService.getCredentials(profile).isAccessTokenValid()

    @Test
    fun `sign-in opens the browser once, the token is kept, refreshed once expired, and reset`() {
        // A token lifetime of 2 seconds lets the token expire within the 3-second wait below.
        server(tokenSeconds = 2)
        val profile = activeProfile("refresh")
        var told = 0
        // Counts notifications: 1 after the sign-in, 2 after the refresh, and 4 after the reset
        // and the new sign-in.
        PelvolinAuthService.addListener { told++ }
        OutWatch().use { out ->
            val token = PelvolinAuthService.getAccessToken(profile)
            val auth = browsed(out.text).single()
            // The browser URL carries an authorization-code request with a loopback redirect_uri
            // and an S256 code challenge.
            assertTrue(auth.startsWith("http://id.pelvolin.test/realms/default/protocol/openid-connect/auth?response_type=code&client_id=jetbrains-gateway&redirect_uri=http%3A%2F%2F127.0.0.1%3A"), auth)
            assertTrue(auth.endsWith("&code_challenge_method=S256"), auth)
            // A second call returns the kept token without notifying the listener.
            assertEquals(token, PelvolinAuthService.getAccessToken(profile))
            assertEquals(1, told)

            waitUntil("the token expires", 3_000) { !valid(profile) }
            val renewed = PelvolinAuthService.getAccessToken(profile)
            assertNotEquals(token, renewed)
            assertTrue(valid(profile))
            // The refresh notified the listener once more, but it went without the browser: there
            // is still only one browse.
            assertEquals(listOf(2, 1), listOf(told, browsed(out.text).size))

            PelvolinAuthService.resetAccessToken(profile)
            // After the reset nothing is kept, so getCredentials throws instead of returning empty
            // credentials.
            assertThrows<IllegalStateException> { PelvolinAuthService.getCredentials(profile) }
            assertNotEquals(renewed, PelvolinAuthService.getAccessToken(profile))
            // Getting a token again needed a second browser sign-in.
            assertEquals(listOf(4, 2), listOf(told, browsed(out.text).size))
        }
    }

    @Test
    fun `a refresh token the server does not know falls back to a browser sign-in`() {
        val first = server(tokenSeconds = 1)
        val profile = activeProfile("unknown-refresh")
        OutWatch().use { out ->
            PelvolinAuthService.getAccessToken(profile)
            waitUntil("the token expires", 3_000) { !valid(profile) }
            first.stop()
            // The new server rejects the kept refresh token, so getAccessToken has to open the
            // browser a second time.
            server() // a new Keycloak, which never issued the kept refresh token
            PelvolinAuthService.getAccessToken(profile)
            assertEquals(2, browsed(out.text).size)
            assertTrue(valid(profile))
        }
    }

    @Test
    fun `obtainClient signs in, then init reads the team and cluster, one client per profile`() {
        server()
        val profile = activeProfile("service")
        // obtainClient returns before the client is initialized, so initialized is polled.
        val client = service.obtainClient(profile)!!
        waitUntil("client initialized") { client.initialized }
        assertEquals(listOf("team-acme", "cluster-local"), listOf(client.TEAM_ID, client.CLUSTER_ID))
        assertTrue(client.isAccessTokenValid())
        // Each profile keeps one client, and a null profile gets no client.
        assertSame(client, service.obtainClient(profile))
        assertNull(service.obtainClient(null))
    }

    /** The browser sent back without a code, as Keycloak does when the user cancels. */
    private fun cancel(auth: String): Int {
        // Splits the query into a map with decoded values, so redirect_uri becomes the loopback
        // address again.
        val q = URI(auth).rawQuery.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8) }
        // Calls the redirect with error=access_denied and the same state, but with no code.
        val request = HttpRequest.newBuilder(URI("${q["redirect_uri"]}?error=access_denied&state=${q["state"]}")).build()
        // Bypasses any proxy, so the request goes directly to the loopback listener.
        return HttpClient.newBuilder().proxy(HttpClient.Builder.NO_PROXY).build().send(request, HttpResponse.BodyHandlers.discarding()).statusCode()
    }

    @Test
    fun `a sign-in that comes back without a code fails, the client is dropped and no new sign-in starts`() {
        // No server: the browser gets no sign-in page, so only the cancel reaches the plug-in.
        val profile = activeProfile("cancelled")
        OutWatch().use { out ->
            val client = service.obtainClient(profile)!!
            assertSame(client, service.obtainClient(profile))
            waitUntil("the browser opened") { browsed(out.text).size == 1 }
            // The listener answers 400 to a callback that brings no code.
            assertEquals(400, cancel(browsed(out.text)[0]))
            // Giving up sets preventLogin; from then on obtainClient returns null, and the dropped
            // client has no valid token.
            waitUntil("sign-in given up") { service.preventLogin }
            assertNull(service.obtainClient(profile))
            assertFalse(client.isAccessTokenValid())

            service.preventLogin = false // as Reconnect does: a new client, a new sign-in
            // Clearing preventLogin makes obtainClient create a new client, and with it a new
            // browser sign-in.
            assertNotSame(client, service.obtainClient(profile))
            waitUntil("the browser opened again") { browsed(out.text).size == 2 }
            // The second sign-in is cancelled as well, so that it does not stay pending after the
            // test.
            cancel(browsed(out.text)[1])
        }
    }

    @Test
    fun `an access token is valid while the exp of its JWT payload is in the future`() {
        // The first and last segments are fixed; only the payload is built, encoded as base64url
        // without padding.
        fun jwt(payload: String) = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".sig"
        val now = Instant.now().epochSecond
        assertTrue(Credentials(jwt("""{"exp":${now + 60}}""")).isAccessTokenValid())
        // An exp in the past, a missing exp, a token that is not a JWT and a null token are all
        // invalid, whatever refresh token is given.
        for (token in listOf(jwt("""{"exp":${now - 1}}"""), jwt("""{"sub":"alex"}"""), "opaque", null)) {
            assertFalse(Credentials(token, "r").isAccessTokenValid(), token)
        }
    }
}
