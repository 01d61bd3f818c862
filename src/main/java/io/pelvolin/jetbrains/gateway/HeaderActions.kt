/*
 * Toolbar actions of the workspaces header. Being DumbAwareActions, they stay enabled while
 * indexing. Refresh and Exit call into PelvolinWorkspacesView, Documentation opens a fixed page,
 * and Dashboard and Account build their URLs from the active client or profile.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import io.pelvolin.jetbrains.auth.PelvolinAuthService
import javax.swing.Icon

class RefreshAction(private val view: PelvolinWorkspacesView, icon: Icon) : DumbAwareAction("Refresh", "Refresh the workspace list", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        // Set before refresh() so that this call sees the flag.
        view.hardUpdate = true
        view.refresh()
    }
}

/**
 * Opens the active profile's dashboard.
 */
class DashboardAction(private val view: PelvolinWorkspacesView, icon: Icon) : DumbAwareAction("Dashboard", "Open the dashboard", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        view.getActiveClient()?.let { BrowserUtil.browse(PelvolinProfileManagement.baseUrlFromApiUrl(it.BASE_PATH)) }
    }
}

class DocumentationAction(icon: Icon) : DumbAwareAction("Documentation", "Open the documentation", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        BrowserUtil.browse("https://pelvolin.io/docs")
    }
}

/**
 * Opens the user's account page in the active profile's Keycloak realm.
 */
class UserAction(icon: Icon) : DumbAwareAction("Account", "Open your account page", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        // Does nothing when no profile is active.
        PelvolinProfileManagement.activeProfile?.let { BrowserUtil.browse("${PelvolinAuthService.realmUrl(it)}/account") }
    }
}

/**
 * Signs out: the view returns to its logged-out panel and no sign-in starts until Reconnect.
 */
class ExitAction(private val view: PelvolinWorkspacesView, icon: Icon) : DumbAwareAction("Exit", "Sign out", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        // service() supplies the application service of the type that restartActiveClientAuth's
        // parameter names.
        view.restartActiveClientAuth(service())
    }
}
