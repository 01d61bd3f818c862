/*
 * Obtains and caches OpenID Connect tokens per profile. getAccessToken is the entry point: under a
 * lock for that profile it returns the cached access token, or renews it through tokenRequest with
 * the refresh token, or falls back to signIn. signIn opens the browser, waits on a loopback
 * HttpServer for the redirect carrying the code, then exchanges the code through tokenRequest.
 * Each change to the credentials map, in getAccessToken or resetAccessToken, is followed by a call
 * to every registered listener. realmUrl is the base of both endpoints, and form and parseQuery
 * encode and decode the URL pairs.
 */
package io.pelvolin.jetbrains.auth

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.Disposable
import com.sun.net.httpserver.HttpServer
import io.pelvolin.jetbrains.gateway.Credentials
import io.pelvolin.jetbrains.gateway.ProfileWithId
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Signs in against the profile's Keycloak realm with the OpenID Connect authorization code flow
 * and PKCE: the browser is sent to the realm's sign-in page, which redirects back to a loopback
 * server with the code. Credentials are kept per profile in memory and renewed with the refresh
 * token once the access token has expired.
 */
object PelvolinAuthService {
    /**
     * Sent as client_id both in the browser's authorization URL and as the first pair of every
     * token request.
     */
    private const val CLIENT_ID = "jetbrains-gateway"
    /**
     * Bounds the wait for the redirect: after five minutes code.get throws a TimeoutException, the
     * finally block stops the server and the exception reaches the caller of getAccessToken.
     */
    private const val SIGN_IN_TIMEOUT_MINUTES = 5L

    /**
     * Entries are added only by getAccessToken and removed only by resetAccessToken;
     * getCredentials reads them without ever signing in.
     */
    private val credentials = ConcurrentHashMap<ProfileWithId, Credentials>()
    /**
     * One lock object per profile key, created atomically by computeIfAbsent and never removed.
     * Concurrent callers for the same profile share a single sign-in, while different profiles
     * proceed in parallel.
     */
    private val signInLocks = ConcurrentHashMap<ProfileWithId, Any>()
    /**
     * A copy-on-write list lets a listener's Disposable remove it even while notifyListeners is
     * iterating.
     */
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    /**
     * Unknown properties in the token response are skipped instead of failing the read.
     */
    private val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    private val random = SecureRandom()

    /**
     * A valid access token for the profile: the kept one, else one renewed with the refresh token,
     * else one from a new sign-in in the browser.
     */
    fun getAccessToken(profile: ProfileWithId): String = synchronized(signInLocks.computeIfAbsent(profile) { Any() }) {
        val current = credentials[profile]
        if (current != null && current.isAccessTokenValid()) return current.accessToken!!
        // A refresh that fails (non-200 status or I/O error) is swallowed by runCatching, and so
        // is a missing refresh token. Both fall through to a browser sign-in.
        val renewed = current?.refreshToken
            ?.let { runCatching { tokenRequest(profile, "grant_type" to "refresh_token", "refresh_token" to it) }.getOrNull() }
            ?: signIn(profile)
        // Stored before notifying, so a listener that calls getCredentials already sees the new
        // entry.
        credentials[profile] = renewed
        // Listeners run on this thread while the profile's lock is still held.
        notifyListeners()
        renewed.accessToken!!
    }

    fun getCredentials(profile: ProfileWithId): Credentials =
        credentials[profile] ?: throw IllegalStateException("Profile ${profile.id} is not signed in")

    /**
     * The refresh token is dropped too, so the next getAccessToken for this profile needs a full
     * browser sign-in.
     */
    fun resetAccessToken(profile: ProfileWithId) {
        credentials.remove(profile)
        notifyListeners()
    }

    fun addListener(listener: () -> Unit): Disposable {
        listeners.add(listener)
        return Disposable { listeners.remove(listener) }
    }

    private fun notifyListeners() = listeners.forEach { it() }

    private fun signIn(profile: ProfileWithId): Credentials {
        val verifier = randomString(32)
        // 32 random bytes give a 43-character verifier. The challenge is the unpadded base64url of
        // its SHA-256 digest, which matches the S256 method sent below.
        val challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        // The handler accepts a redirect only when it echoes this value back.
        val state = randomString(16)
        val code = CompletableFuture<String>()
        // Port 0 lets the OS pick a free port; a backlog of 0 takes the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Answers any path. A request whose state does not match, or that carries no code, fails
        // the future with the error parameter when there is one.
        server.createContext("/") { exchange ->
            val params = parseQuery(exchange.requestURI.rawQuery)
            val received = params["code"]?.takeIf { params["state"] == state }
            val body = (if (received != null) "Signed in. You can close this page." else "Sign-in failed.").toByteArray()
            exchange.sendResponseHeaders(if (received != null) 200 else 400, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            // Only the first completion counts: later requests find the future already done and
            // leave its result unchanged.
            if (received != null) code.complete(received)
            else code.completeExceptionally(IllegalStateException("Sign-in failed: ${params["error"] ?: "no code"}"))
        }
        // The server is started before the browser is opened, because the redirect can arrive at
        // once.
        server.start()
        try {
            val redirectUri = "http://${server.address.address.hostAddress}:${server.address.port}/"
            BrowserUtil.browse(
                "${realmUrl(profile)}/protocol/openid-connect/auth?" + form(
                    "response_type" to "code",
                    "client_id" to CLIENT_ID,
                    "redirect_uri" to redirectUri,
                    "scope" to "openid",
                    "state" to state,
                    "code_challenge" to challenge,
                    "code_challenge_method" to "S256",
                )
            )
            // Blocks until the handler completes the future; a failed redirect arrives here as an
            // ExecutionException.
            return tokenRequest(
                profile,
                "grant_type" to "authorization_code",
                "code" to code.get(SIGN_IN_TIMEOUT_MINUTES, TimeUnit.MINUTES),
                "redirect_uri" to redirectUri,
                "code_verifier" to verifier,
            )
        } finally {
            // Runs on success, failure and timeout alike, which frees the port.
            server.stop(0)
        }
    }

    private fun tokenRequest(profile: ProfileWithId, vararg params: Pair<String, String>): Credentials {
        val request = HttpRequest.newBuilder()
            .uri(URI.create("${realmUrl(profile)}/protocol/openid-connect/token"))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .header("Accept", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(form("client_id" to CLIENT_ID, *params)))
            .build()
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        // Any status other than 200 throws with the body. During a refresh this is swallowed by
        // getAccessToken; during a sign-in it propagates.
        if (response.statusCode() != 200) {
            throw IllegalStateException("Token request failed (${response.statusCode()}): ${response.body()}")
        }
        return mapper.readValue(response.body())
    }

    fun realmUrl(profile: ProfileWithId) =
        "${profile.config.keycloakUrl}/realms/${profile.config.keycloakRealm}"

    private fun form(vararg params: Pair<String, String>) =
        params.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, Charsets.UTF_8)}" }

    /**
     * A null query gives an empty map. Pieces without '=' are dropped, a value is split at its
     * first '=' only, and a repeated key keeps its last value.
     */
    private fun parseQuery(query: String?): Map<String, String> =
        query.orEmpty().split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8)
        }

    private fun randomString(bytes: Int) = base64Url(ByteArray(bytes).also { random.nextBytes(it) })

    private fun base64Url(data: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(data)
}
