package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.io.await
import com.jetbrains.gateway.ssh.GatewaySshConnector
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import io.pelvolin.jetbrains.auth.PelvolinAuthService
import org.Pelvolin.SupervisorApiClient.apis.ExtensionsApi
import org.Pelvolin.SupervisorApiClient.apis.JetbrainsIdeListApi
import org.Pelvolin.SupervisorApiClient.apis.WorkspaceApi
import org.Pelvolin.WorkspaceApiClient.models.Workspace

/**
 * A workspace that can't be connected to is started when it can be, and that is all. A running one
 * is reached through its supervisor: the IDE list (unless given), the workspace folder (unless
 * given) and the user's IDE choice (unless given; none means cancelled), then Gateway's SSH
 * connection to it.
 */
suspend fun connectWorkspace(
    canConnect: Boolean,
    canStart: Boolean,
    client: PelvolinClient,
    info: Workspace,
    idePathList: List<String>?,
    supervisorDetails: String?,
    ideChoice: String?,
) {
    if (!canConnect) {
        if (canStart) {
            ApiCallWithIndicator("Starting workspace...", client.workspaceInstance.startWorkspace(info.id)).start()
        }
        return
    }
    try {
        // The API objects read the host when they are built.
        client.supervisorApiClient.setHost("${info.id}-supervisor${client.WS_URL_SUFFIX}")
        client.supervisorWorkspace = WorkspaceApi(client.supervisorApiClient)
        client.supervisorJetbrainsIdeList = JetbrainsIdeListApi(client.supervisorApiClient)
        client.supervisorExtension = ExtensionsApi(client.supervisorApiClient)

        val ides = idePathList ?: client.supervisorJetbrainsIdeList.jetbrainsIdeList.await()
        val projectFolder = supervisorDetails ?: client.supervisorWorkspace.workspaceDetails.await().workspaceFolder.orEmpty()
        val idePath = ideChoice ?: run {
            var choice = ""
            ApplicationManager.getApplication().invokeAndWait {
                choice = PelvolinChooseIdeDialog(ides).apply { show() }.getSelectedOption()
            }
            choice
        }
        if (idePath.isEmpty()) return

        GatewaySshConnector.connect(
            client.PELVOLIN_HOST.substringBefore(":"),
            client.profile.sshPort.toInt(),
            info.id,
            PelvolinAuthService.getAccessToken(client.profile),
            idePath,
            projectFolder,
        )
    } catch (e: Throwable) {
        PelvolinClient.processThrowable(e)
    }
}
