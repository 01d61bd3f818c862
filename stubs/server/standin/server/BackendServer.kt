// Stand-in for the service's servers (workspace API, Keycloak sign-in, workspace supervisors and the
// samples index), written from the plug-in's calls: one in-memory HTTP server, reached as a proxy.
package standin.server

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Serves every host of a dashboard domain on one loopback port, told apart by the Host header:
 * `api.` the workspace API, `id.` Keycloak, `<id>-supervisor.` a workspace's supervisor, and any
 * other host the samples index. Requests arrive in proxy form (absolute URI in the request line).
 */
class BackendServer(
    private val requestedPort: Int = 8089,
    private val tokenSeconds: Long = System.getProperty("standin.tokenSeconds", "300").toLong(),
    private val transitionMillis: Long = System.getProperty("standin.transitionMillis", "3000").toLong(),
) {
    private class Fail(val status: Int, val body: Any) : Exception(body.toString())
    private class Reply(val status: Int, val body: Any?, val location: String? = null)
    private class Code(val clientId: String?, val redirectUri: String, val challenge: String)

    /** A workspace; a STARTING or STOPPING one reaches its next state at `until`. */
    private class Ws(
        val id: String, val name: String, val teamId: String, var pinned: Boolean, val gitContext: Map<String, Any?>,
        var state: String, val createdAt: Instant, var startedAt: Instant?, var stoppedAt: Instant?, var until: Instant? = null,
    )

    private val mapper = jacksonObjectMapper()
    private val seed: JsonNode = mapper.readTree(BackendServer::class.java.getResource("/standin/server/seed.json")!!.readText())
    private val random = SecureRandom()
    private val key = ByteArray(32).also { random.nextBytes(it) }
    private val codes = HashMap<String, Code>()
    private val refreshTokens = HashSet<String>()
    private val workspaces = LinkedHashMap<String, Ws>()
    private val providerHosts = mapOf("github" to "github.com", "gitlab" to "gitlab.com", "bitbucket" to "bitbucket.org")
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The bound port once started (so port 0 picks a free one). */
    val port: Int get() = server?.address?.port ?: requestedPort

    init {
        seed["workspaces"].forEach {
            val info = repoInfo(it["repositoryUrl"].asText())
            fun time(field: String) = it[field]?.let { t -> Instant.parse(t.asText()) }
            workspaces[it["id"].asText()] = Ws(
                it["id"].asText(), it["name"].asText(), it["teamId"].asText(), it["pinned"].asBoolean(),
                @Suppress("UNCHECKED_CAST") (info["context"] as Map<String, Any?>), it["state"].asText(),
                time("createdAt")!!, time("startedAt"), time("stoppedAt"),
            )
        }
    }

    fun start(): BackendServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        s.createContext("/") { handle(it) }
        executor = Executors.newFixedThreadPool(4).also { s.executor = it }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val host = (ex.requestHeaders.getFirst("Host") ?: ex.requestURI.host ?: "").substringBefore(':').lowercase()
            val label = host.substringBefore('.')
            synchronized(this) {
                when {
                    label == "api" -> { authorize(ex); api(ex) }
                    label == "id" -> keycloak(ex)
                    label.endsWith("-supervisor") -> { authorize(ex); supervisor(label.removeSuffix("-supervisor"), host.substringAfter('.'), ex) }
                    else -> samples(ex)
                }
            }
        } catch (e: Fail) {
            Reply(e.status, e.body)
        } catch (e: Exception) {
            Reply(400, error(e.message ?: e.toString(), "BadRequest"))
        }
        val bytes = reply.body?.let { mapper.writeValueAsBytes(it) }
        if (bytes != null) ex.responseHeaders.add("Content-Type", "application/json")
        reply.location?.let { ex.responseHeaders.add("Location", it) }
        ex.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    // ---- helpers

    private fun error(message: String, name: String) = mapOf("message" to message, "name" to name)
    private fun fail(status: Int, message: String, name: String): Nothing = throw Fail(status, error(message, name))
    private fun notFound(id: String): Nothing = fail(404, "Workspace $id not found", "NotFound")

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }

    private fun query(ex: HttpExchange) = params(ex.requestURI.rawQuery)
    private fun segments(ex: HttpExchange) = ex.requestURI.path.trim('/').split('/')
    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    private fun newId(length: Int) = (1..length).map { "abcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(36)] }.joinToString("")
    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS)

    private fun hmac(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    /** The search (on name), skip and take query parameters of the list operations. */
    private fun <T> page(items: List<T>, q: Map<String, String>, name: (T) -> String): List<T> {
        val found = items.filter { q["search"].isNullOrEmpty() || name(it).contains(q["search"]!!, ignoreCase = true) }
        val skip = q["skip"]?.toBigDecimal()?.toInt() ?: 0
        return found.drop(skip).take(q["take"]?.toBigDecimal()?.toInt() ?: found.size)
    }

    // ---- id.<domain>: Keycloak

    /** Checks the Bearer token: a JWT this server signed, not expired. */
    private fun authorize(ex: HttpExchange) {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim().orEmpty()
        val parts = token.split('.')
        val valid = parts.size == 3 &&
            MessageDigest.isEqual(b64(hmac("${parts[0]}.${parts[1]}")).toByteArray(), parts[2].toByteArray()) &&
            runCatching { mapper.readTree(Base64.getUrlDecoder().decode(parts[1]))["exp"].asLong() }.getOrDefault(0) > Instant.now().epochSecond
        if (!valid) fail(401, "Invalid or expired access token", "Unauthorized")
    }

    private fun tokens(): Map<String, Any> {
        val user = seed["user"]
        val iat = Instant.now().epochSecond
        val payload = mapOf(
            "sub" to user["id"].asText(), "preferred_username" to user["username"].asText(), "email" to user["email"].asText(),
            "iat" to iat, "exp" to iat + tokenSeconds, "jti" to newId(16),
        )
        // Keycloak signs access tokens with the realm's key, RS256 by default, and publishes that
        // key at its certs endpoint. This stub signs with HS256 under a random key made once per
        // process, and it has no certs endpoint. So only authorize in this server can check these
        // tokens.
        val signed = b64(mapper.writeValueAsBytes(mapOf("alg" to "HS256", "typ" to "JWT"))) + "." + b64(mapper.writeValueAsBytes(payload))
        // Keycloak's refresh tokens are signed JWTs that expire with the session. Here a refresh
        // token is a random 40-character string kept in refreshTokens for the life of the process,
        // so it never expires.
        val refresh = newId(40).also { refreshTokens += it }
        return mapOf(
            "access_token" to "$signed.${b64(hmac(signed))}", "refresh_token" to refresh,
            "token_type" to "Bearer", "expires_in" to tokenSeconds,
        )
    }

    private fun invalidGrant(description: String): Nothing =
        throw Fail(400, mapOf("error" to "invalid_grant", "error_description" to description))

    private fun keycloak(ex: HttpExchange): Reply {
        val s = segments(ex)
        val realmPath = if (s.size > 2 && s[0] == "realms") s.drop(2).joinToString("/") else ""
        return when {
            // Keycloak shows its login page here to a browser that has no session. This stub asks
            // for no sign-in and redirects with a code at once. It also requires an S256
            // code_challenge, which Keycloak demands only of clients set up for PKCE.
            ex.requestMethod == "GET" && realmPath == "protocol/openid-connect/auth" -> {
                val q = query(ex)
                val redirectUri = q["redirect_uri"]
                val challenge = q["code_challenge"]
                if (q["response_type"] != "code" || redirectUri.isNullOrEmpty() || challenge.isNullOrEmpty() || q["code_challenge_method"] != "S256")
                    throw Fail(400, mapOf("error" to "invalid_request", "error_description" to "Expected response_type=code, redirect_uri and an S256 code_challenge"))
                val code = newId(32)
                // Keycloak rejects an unknown client_id and any redirect_uri not registered for
                // that client. Here any redirect_uri is accepted, and so is any client_id or none
                // at all. The code also has no lifetime: it stays usable until a token request
                // removes it.
                codes[code] = Code(q["client_id"], redirectUri, challenge)
                val state = q["state"]?.let { "&state=" + URLEncoder.encode(it, Charsets.UTF_8) } ?: ""
                Reply(302, null, "$redirectUri${if ('?' in redirectUri) '&' else '?'}code=$code$state")
            }
            ex.requestMethod == "POST" && realmPath == "protocol/openid-connect/token" -> {
                val form = params(ex.requestBody.readBytes().toString(Charsets.UTF_8))
                when (form["grant_type"]) {
                    "authorization_code" -> {
                        val code = codes.remove(form["code"]) ?: invalidGrant("Code not valid")
                        val verifier = form["code_verifier"] ?: invalidGrant("Missing code_verifier")
                        val hashed = b64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
                        if (hashed != code.challenge) invalidGrant("PKCE verification failed")
                        if (form["redirect_uri"] != code.redirectUri) invalidGrant("Incorrect redirect_uri")
                        if (code.clientId != null && form["client_id"] != code.clientId) invalidGrant("Code issued to another client")
                        Reply(200, tokens())
                    }
                    "refresh_token" -> {
                        // Keycloak refuses a refresh token that was issued to another client. This
                        // stub only checks that the token is in the set, and it ignores client_id
                        // on this grant.
                        if (form["refresh_token"] !in refreshTokens) invalidGrant("Invalid refresh token")
                        Reply(200, tokens())
                    }
                    else -> throw Fail(400, mapOf("error" to "unsupported_grant_type", "error_description" to "Unsupported grant_type"))
                }
            }
            ex.requestMethod == "GET" && realmPath == "account/linked-accounts" -> {
                authorize(ex)
                Reply(200, seed["providers"].map {
                    mapOf(
                        "providerAlias" to it["providerAlias"].asText(), "providerName" to it["providerAlias"].asText(),
                        "displayName" to it["displayName"].asText(), "connected" to it["connected"].asBoolean(),
                        "social" to true, "linkedUsername" to it["linkedUsername"].asText(),
                    )
                })
            }
            else -> fail(404, "Cannot ${ex.requestMethod} ${ex.requestURI.path}", "NotFound")
        }
    }

    // ---- api.<domain>: the workspace API

    /** GitRepoInfo of a repository URL such as `https://github.com/<owner>/<repository>`. */
    private fun repoInfo(repositoryUrl: String): Map<String, Any?> {
        val match = Regex("""^https?://([^/]+)/([^/]+)/([^/?#]+?)(\.git)?/?$""").find(repositoryUrl.trim())
            ?: fail(400, "Invalid repository URL: $repositoryUrl", "BadRequest")
        val (host, owner, repository) = match.destructured
        val provider = providerHosts.entries.firstOrNull { it.value == host.lowercase() }?.key
            ?: fail(400, "Unsupported git provider: $host", "BadRequest")
        val webUrl = "https://$host/$owner/$repository"
        val known = seed["namespaces"].filter { it["provider"].asText() == provider && it["name"].asText() == owner }
            .flatMap { it["repos"] }.firstOrNull { it["name"].asText() == repository }
            ?: seed["samples"].firstOrNull { it["gitUrl"].asText().removeSuffix(".git") == webUrl }
        return mapOf(
            "context" to mapOf(
                "url" to "$webUrl.git", "webUrl" to webUrl, "provider" to provider, "owner" to owner, "repository" to repository,
            ),
            "devContainerConfigPaths" to (known?.get("devContainerConfigPaths")?.map { it.asText() } ?: emptyList()),
            "suggestedWorkspaceName" to repository,
        )
    }

    /** The workspace as it is now: a finished transition takes effect when it is read. */
    private fun settled(id: String): Ws {
        val ws = workspaces[id] ?: notFound(id)
        val until = ws.until
        if (until != null && !Instant.now().isBefore(until)) {
            if (ws.state == "STARTING") { ws.state = "STARTED"; ws.startedAt = until.truncatedTo(ChronoUnit.SECONDS) }
            if (ws.state == "STOPPING") { ws.state = "STOPPED"; ws.stoppedAt = until.truncatedTo(ChronoUnit.SECONDS) }
            ws.until = null
        }
        return ws
    }

    private fun json(ws: Ws) = mapOf(
        "id" to ws.id, "name" to ws.name, "teamId" to ws.teamId, "pinned" to ws.pinned, "gitContext" to ws.gitContext,
        "workspaceInstance" to mapOf(
            "state" to ws.state, "createdAt" to ws.createdAt.toString(),
            "startedAt" to ws.startedAt?.toString(), "stoppedAt" to ws.stoppedAt?.toString(),
        ),
    )

    private fun transition(id: String, from: String, via: String): Ws {
        val ws = settled(id)
        if (ws.state != from) fail(409, "Workspace $id is ${ws.state}", "Conflict")
        ws.state = via
        ws.until = Instant.now().plusMillis(transitionMillis)
        return settled(id)
    }

    private fun create(body: JsonNode): Ws {
        val team = seed["teams"].firstOrNull { it["id"].asText() == body["teamId"]?.asText() }
        if (team == null || !team["hasActiveTeamQuota"].asBoolean()) fail(403, "Team has no active subscription", "Forbidden")
        val classId = body["workspaceClassId"]?.asText()
        if (seed["workspaceClasses"].none { it["id"].asText() == classId }) fail(400, "Unknown workspace class $classId", "BadRequest")
        val context = body["gitContext"] ?: fail(400, "gitContext is required", "BadRequest")
        val name = body["name"]?.asText().orEmpty().ifBlank { fail(400, "name is required", "BadRequest") }
        val id = generateSequence { newId(8) }.first { it !in workspaces }
        @Suppress("UNCHECKED_CAST")
        val ws = Ws(id, name, team["id"].asText(), false, mapper.convertValue(context, Map::class.java) as Map<String, Any?>,
            "STARTING", now(), null, null, Instant.now().plusMillis(transitionMillis))
        workspaces[id] = ws
        return settled(id)
    }

    private fun api(ex: HttpExchange): Reply {
        val m = ex.requestMethod
        val s = segments(ex)
        val q = query(ex)
        val body: Any? = when {
            m == "GET" && s == listOf("team") ->
                page(seed["teams"].toList(), q) { it["name"].asText() }
            m == "GET" && s == listOf("cluster") ->
                mapOf("items" to page(seed["clusters"].toList(), q) { it["name"].asText() })
            m == "GET" && s == listOf("workspace") -> {
                val teamId = q["teamId"] ?: fail(400, "teamId is required", "BadRequest")
                val all = workspaces.keys.toList().map { settled(it) }.filter { it.teamId == teamId }
                mapOf("items" to page(all, q) { it.name }.map { json(it) }, "total" to page(all, q - "skip" - "take") { it.name }.size)
            }
            m == "GET" && s == listOf("workspace", "git-repo-info") ->
                repoInfo(q["repositoryUrl"] ?: fail(400, "repositoryUrl is required", "BadRequest"))
            m == "POST" && s == listOf("workspace", "git-context") ->
                json(create(mapper.readTree(ex.requestBody)))
            m == "DELETE" && s.size == 2 && s[0] == "workspace" ->
                json(settled(s[1]).also { workspaces.remove(it.id) })
            m == "POST" && s.size == 3 && s[0] == "workspace" -> when (s[2]) {
                "pin" -> json(settled(s[1]).apply { pinned = true })
                "unpin" -> json(settled(s[1]).apply { pinned = false })
                "start" -> json(transition(s[1], "STOPPED", "STARTING"))
                "stop" -> json(transition(s[1], "STARTED", "STOPPING"))
                else -> null
            }
            m == "GET" && s == listOf("workspace-class") -> seed["workspaceClasses"]
            m == "GET" && s.size == 3 && s[0] == "user" && s[1] == "git-namespaces" ->
                seed["namespaces"].filter { it["provider"].asText() == s[2] }.map {
                    mapOf("id" to it["id"].asText(), "name" to it["name"].asText(), "provider" to s[2], "personal" to it["personal"].asBoolean())
                }
            m == "GET" && s.size == 3 && s[0] == "user" && s[1] == "git-repos" -> {
                val ns = seed["namespaces"].firstOrNull { it["provider"].asText() == s[2] && it["id"].asText() == q["namespaceId"] }
                    ?: fail(404, "Namespace ${q["namespaceId"]} not found", "NotFound")
                val repos = ns["repos"].map { mapOf("name" to it["name"].asText(), "htmlUrl" to "https://${providerHosts[s[2]]}/${ns["name"].asText()}/${it["name"].asText()}") }
                mapOf("items" to page(repos, q) { it["name"]!! }, "total" to page(repos, q - "skip" - "take") { it["name"]!! }.size)
            }
            else -> null
        }
        return Reply(200, body ?: fail(404, "Cannot $m ${ex.requestURI.path}", "NotFound"))
    }

    // ---- <id>-supervisor.<domain>: a workspace's supervisor

    private fun supervisor(id: String, domain: String, ex: HttpExchange): Reply {
        val ws = settled(id)
        if (ws.state != "STARTED") fail(404, "Workspace $id is not running", "NotFound")
        val path = ex.requestURI.path
        return when {
            ex.requestMethod == "GET" && path == "/workspace-details" -> Reply(200, mapOf(
                "workspaceId" to id, "workspaceFolder" to "/workspaces/${ws.gitContext["repository"]}", "user" to "pelvolin",
                "statusPageUrl" to "http://$domain/workspaces/$id",
                "devContainerRecoveryMode" to false,
            ))
            ex.requestMethod == "GET" && path == "/jetbrains-ide-list" -> Reply(200, seed["ides"])
            else -> fail(404, "Cannot ${ex.requestMethod} $path", "NotFound")
        }
    }

    // ---- any other host: the samples index

    private fun samples(ex: HttpExchange): Reply {
        if (ex.requestMethod != "GET" || ex.requestURI.path != "/templates.json") fail(404, "Cannot ${ex.requestMethod} ${ex.requestURI.path}", "NotFound")
        return Reply(200, seed["samples"].map { s -> listOf("name", "description", "gitUrl", "image", "language").associateWith { s[it].asText() } })
    }

    companion object {
        fun start(port: Int): BackendServer = BackendServer(port).start()

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 8089)
            println("Backend stand-in listening on 127.0.0.1:${server.port} (use it as the HTTP proxy)")
        }
    }
}
