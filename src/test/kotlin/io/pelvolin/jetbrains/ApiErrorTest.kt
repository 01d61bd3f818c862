package io.pelvolin.jetbrains

import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import io.pelvolin.jetbrains.TestSupport.activeProfile
import io.pelvolin.jetbrains.TestSupport.clearProfiles
import io.pelvolin.jetbrains.TestSupport.click
import io.pelvolin.jetbrains.TestSupport.dialog
import io.pelvolin.jetbrains.TestSupport.find
import io.pelvolin.jetbrains.TestSupport.onEdt
import io.pelvolin.jetbrains.TestSupport.signedInClient
import io.pelvolin.jetbrains.TestSupport.startServer
import io.pelvolin.jetbrains.gateway.ApiCallWithIndicator
import io.pelvolin.jetbrains.gateway.connectWorkspace
import javax.swing.JOptionPane
import kotlinx.coroutines.runBlocking
import org.Pelvolin.WorkspaceApiClient.models.Workspace
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** An API error shows a dialog with the server's message, titled with its name. */
class ApiErrorTest {
    /** The message of the error dialog with that title, which is then closed. */
    private fun shownError(title: String): Any? {
        val dialog = dialog(title)
        val message = onEdt { find<JOptionPane>(dialog)!!.message }
        click(dialog, "OK")
        return message
    }

    @Test
    fun `errors of the workspace API and of a supervisor show the server's message and name`() {
        val server = startServer()
        try {
            clearProfiles()
            val client = signedInClient(activeProfile())
            ApiCallWithIndicator("Starting workspace...", client.workspaceInstance.startWorkspace("k3x9q2m7")).start()
            assertEquals("Workspace k3x9q2m7 is STARTED", shownError("Conflict"))

            // A workspace taken for running whose supervisor answers that it is not.
            runBlocking { connectWorkspace(true, false, client, Workspace().id("p8w2d5n1"), null, null, null) }
            assertEquals("Workspace p8w2d5n1 is not running", shownError("NotFound"))

            PelvolinClient.processThrowable(IllegalStateException("Sign-in failed"))
            assertEquals("Sign-in failed", shownError("Error"))
        } finally {
            server.stop()
        }
    }
}
