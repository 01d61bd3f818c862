/*
 * Enables newWorkspaceFromUrlButton only while the URL field holds text other than "<repository
 * URL>" and the active client's SUBSCRIPTION is true; this is checked again on every document
 * change.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener

class RepoUrlDocumentListener(private val view: PelvolinWorkspacesView) : DocumentListener {
    private fun update(event: DocumentEvent) {
        val client = view.getActiveClient()

        val documentContent = event.document.text

        val isNotEmpty = documentContent.isNotEmpty()

        // The text and client are read when the event arrives, and only the button change is
        // deferred; a null client leaves the button disabled.
        ApplicationManager.getApplication().invokeLater {
            view.newWorkspaceFromUrlButton.enabled(isNotEmpty && documentContent != "<repository URL>" && client?.SUBSCRIPTION == true)
        }

    }

    override fun documentChanged(event: DocumentEvent) {
        update(event)
    }
}
