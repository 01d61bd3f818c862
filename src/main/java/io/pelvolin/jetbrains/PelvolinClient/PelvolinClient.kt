/*
 * Connects the plugin to one profile's API. init builds two generated API clients that attach a
 * freshly fetched bearer token to each request and wires the workspace-side API objects. It then
 * starts a background job that records the first team and cluster ids and sets initialized.
 * getProviders and getTemplates are separate blocking HTTP GETs that parse JSON lists and return
 * null on any failure, while processThrowable turns errors into a dialog on the UI thread. Call
 * init before touching the lateinit API fields, and check initialized before relying on TEAM_ID or
 * CLUSTER_ID.
 */
package io.pelvolin.jetbrains.PelvolinClient

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ui.Messages
import com.intellij.util.io.await
import io.pelvolin.jetbrains.auth.PelvolinAuthService
import io.pelvolin.jetbrains.gateway.ProfileWithId
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpConnectTimeoutException
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.HttpTimeoutException
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.Pelvolin.SupervisorApiClient.apis.ExtensionsApi
import org.Pelvolin.SupervisorApiClient.apis.JetbrainsIdeListApi
import org.Pelvolin.SupervisorApiClient.apis.WorkspaceApi
import org.Pelvolin.WorkspaceApiClient.ApiClient
import org.Pelvolin.WorkspaceApiClient.ApiException
import org.Pelvolin.WorkspaceApiClient.apis.ClusterApi
import org.Pelvolin.WorkspaceApiClient.apis.TeamApi
import org.Pelvolin.WorkspaceApiClient.apis.UserApi
import org.Pelvolin.WorkspaceApiClient.apis.WorkspaceClassApi
import org.Pelvolin.WorkspaceApiClient.apis.WorkspaceInstanceApi

class PelvolinClient(val profile: ProfileWithId){
    var authThread: Job? = null
    var BASE_PATH = profile.config.baseApiUrl
    var WS_URL_SUFFIX = BASE_PATH.split("//")[1].removePrefix("api")
    /**
     * The same input gives "example.com" here, because the dot is stripped along with "api".
     */
    val PELVOLIN_HOST = BASE_PATH.split("//")[1].removePrefix("api.")
    var CLUSTER_ID = ""
    var TEAM_ID = ""
    var SUBSCRIPTION: Boolean? = false
    var initialized = false

    lateinit var supervisorWorkspace: WorkspaceApi
    lateinit var supervisorJetbrainsIdeList: JetbrainsIdeListApi
    lateinit var supervisorExtension: ExtensionsApi
    /**
     * The workspace-side API fields are assigned in init, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cluster: ClusterApi
    lateinit var workspace: org.Pelvolin.WorkspaceApiClient.apis.WorkspaceApi
    lateinit var workspaceInstance: WorkspaceInstanceApi
    lateinit var user: UserApi
    lateinit var team: TeamApi
    lateinit var workspaceClass: WorkspaceClassApi
    lateinit var workspaceApiClient: ApiClient
    lateinit var supervisorApiClient: org.Pelvolin.SupervisorApiClient.ApiClient

    /**
     * Both interceptors call getBearerToken per request rather than once at build time, so every
     * call carries the auth service's current token. Port -1 leaves the port to the scheme's
     * default.
     */
    suspend fun init(){

        // Workspace apiclient
        workspaceApiClient = ApiClient()
            .setRequestInterceptor{builder -> builder.header("Authorization", "Bearer " + getBearerToken())}
            .setScheme(BASE_PATH.split("://")[0])
            .setHost(BASE_PATH.split("://")[1]).setPort(-1)

        // Supervisor apiclient
        supervisorApiClient = org.Pelvolin.SupervisorApiClient.ApiClient()
            .setRequestInterceptor{builder -> builder.header("Authorization", "Bearer " + getBearerToken())}
            .setScheme(BASE_PATH.split("://")[0])
            .setPort(-1)
        // Both clients get the same 30-second read and connect limits, so a stalled server
        // surfaces as a timeout that processThrowable can report.
        workspaceApiClient.setReadTimeout(Duration.ofSeconds(30))
        supervisorApiClient.setReadTimeout(Duration.ofSeconds(30))
        workspaceApiClient.setConnectTimeout(Duration.ofSeconds(30))
        supervisorApiClient.setConnectTimeout(Duration.ofSeconds(30))
        cluster = ClusterApi(workspaceApiClient)
        workspace = org.Pelvolin.WorkspaceApiClient.apis.WorkspaceApi(workspaceApiClient)
        workspaceInstance = WorkspaceInstanceApi(workspaceApiClient)
        user = UserApi(workspaceApiClient)
        team = TeamApi(workspaceApiClient)
        workspaceClass = WorkspaceClassApi(workspaceApiClient)
        // Runs detached on the IO dispatcher, so init returns before the ids are set. Until the
        // job succeeds, TEAM_ID and CLUSTER_ID stay empty and initialized stays false.
        GlobalScope.launch(Dispatchers.IO) {
            try{
                // Get team for making team based calls
                val teams = team.getTeams(null).await()
                // An empty team or cluster list throws IndexOutOfBoundsException. The catch below
                // absorbs it and only logs, leaving the client uninitialized.
                TEAM_ID = teams[0].id

                // Get cluster for making cluster based calls
                val clusters = cluster.getClusters(null, null, null, null).await()
                CLUSTER_ID = clusters.items[0].id
                initialized = true
            } catch (e: Throwable) {
                Logger.getInstance(PelvolinClient::class.java).warn("Pelvolin: failed to initialize client\ncause : ${e.cause}")
            }
        }
    }

    /**
     * Blocks the calling thread on the HTTP send. Returns the linked-account list only on status
     * 200, and returns null for any other status or any exception.
     */
    fun getProviders(): List<AccountProvider>? {
        val client = HttpClient.newHttpClient()

        val request = HttpRequest.newBuilder()
            .uri(URI.create("${profile.config.keycloakUrl}/realms/${profile.config.keycloakRealm}/account/linked-accounts"))
            .header("Authorization", "Bearer ${getBearerToken()}")
            .header("Accept", "application/json")
            .build()

        try {
            val response = client.send(request, HttpResponse.BodyHandlers.ofString())

            if(response.statusCode() == 200){
                val objectMapper = ObjectMapper()
                // The anonymous TypeReference subclass keeps the List element type at runtime, so
                // Jackson builds AccountProvider objects rather than maps.
                return objectMapper.readValue(response.body(), object: TypeReference<List<AccountProvider>>(){})
            }
        } catch (e: Throwable) {
            Logger.getInstance(PelvolinClient::class.java).warn("Pelvolin: failed to get providers list\ncause : ${e.cause}")
            return null
        }
        return null
    }

    fun getTemplates(): List<PelvolinTemplate>? {
        val client = HttpClient.newHttpClient()

        val request = HttpRequest.newBuilder()
            .uri(URI.create(System.getProperty("pelvolin.templatesUrl", "https://raw.githubusercontent.com/daytonaio-templates/index/main/templates.json")))
            .header("Accept", "application/json")
            .build()

        try {
            val response = client.send(request, HttpResponse.BodyHandlers.ofString())

            if(response.statusCode() == 200){

                val objectMapper = ObjectMapper()
                return objectMapper.readValue(response.body(), object: TypeReference<List<PelvolinTemplate>>(){})
            }
        } catch (e: Throwable) {
            Logger.getInstance(PelvolinClient::class.java).warn("Pelvolin: failed to get templates list\ncause : ${e.cause}")
            return null
        }
        return null
    }

    /**
     * Asks the auth service each time instead of caching, so a token refreshed there is picked up
     * on the next request.
     */
    private fun getBearerToken(): String {
        return PelvolinAuthService.getAccessToken(profile)
    }

    companion object {
        /**
         * Chooses a message and title from the error type and shows them in a modal error dialog.
         */
        fun processThrowable(error: Throwable){
            val errorMessage: String
            val errorTitle: String

            if (error is ApiException || error is org.Pelvolin.SupervisorApiClient.ApiException) {
                val objectMapper = ObjectMapper().registerKotlinModule()
                // Both ApiException types expose a JSON response body, and its "message" and
                // "name" fields become the dialog text.
                val responseBody = if (error is ApiException) error.responseBody else (error as org.Pelvolin.SupervisorApiClient.ApiException).responseBody
                val errorJson = objectMapper.readTree(responseBody)
                errorMessage = errorJson["message"].asText()
                errorTitle = errorJson["name"].asText()
            } else if (error is HttpConnectTimeoutException) {
                errorMessage = "Connection timed out"
                errorTitle = "Error"
            } else if (error is HttpTimeoutException) {
                errorMessage = "Request timed out"
                errorTitle = "Error"
            } else {
                errorMessage = error.message.toString()
                errorTitle = "Error"
            }

            // May be called from background coroutines, so the dialog is posted to the UI thread.
            invokeLater{
                Messages.showDialog(errorMessage, errorTitle, arrayOf(Messages.getOkButton()), 0, Messages.getErrorIcon())
            }
        }
    }

    /**
     * Any failure while reading credentials counts as an invalid token rather than propagating.
     */
    fun isAccessTokenValid(): Boolean {
        return try {
            PelvolinAuthService.getCredentials(profile).isAccessTokenValid()
        } catch (t: Throwable) {
            false
        }
    }
}
