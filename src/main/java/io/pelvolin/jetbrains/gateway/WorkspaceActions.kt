/*
 * Per-workspace row actions. Each one captures the client and the Workspace snapshot it was built
 * with, so its label and the branch it takes follow that snapshot, not the server's current state.
 * Pin, Start, Stop and Delete pass the matching API future, with a progress title, to
 * ApiCallWithIndicator. Open decides between connecting and starting from the instance state and
 * hands over to connectWorkspace in a coroutine.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.Pelvolin.WorkspaceApiClient.models.Workspace
import org.Pelvolin.WorkspaceApiClient.models.WorkspaceInstance
import javax.swing.Icon

/**
 * The label is fixed at construction from info.pinned.
 */
class PinWorkspaceAction(private val client: PelvolinClient, private val info: Workspace, icon: Icon) :
    DumbAwareAction(if (info.pinned == true) "Unpin" else "Pin", "Pin or unpin the workspace", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        // A null pinned counts as unpinned, so the action pins.
        if (info.pinned == true) {
            ApiCallWithIndicator("Unpinning workspace...", client.workspace.unpinWorkspace(info.id)).start()
        } else {
            ApiCallWithIndicator("Pinning workspace...", client.workspace.pinWorkspace(info.id)).start()
        }
    }
}

/**
 * Connects as a click on the workspace's id does: a stopped workspace is started instead.
 */
class OpenWorkspaceAction(private val info: Workspace, private val client: PelvolinClient, icon: Icon) :
    DumbAwareAction("Open", "Connect to the workspace", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        val state = info.workspaceInstance.state
        val canConnect = state == WorkspaceInstance.StateEnum.STARTED
        // A stopped instance with a non-blank error is neither connected nor started; neither is
        // one in any other state, such as starting. In both cases connectWorkspace returns without
        // doing anything.
        val canStart = state == WorkspaceInstance.StateEnum.STOPPED && info.workspaceInstance.error.isNullOrBlank()
        // Launched in GlobalScope so the supervisor calls don't block the action's thread;
        // connectWorkspace shows its IDE dialog through invokeAndWait.
        GlobalScope.launch {
            // The three nulls make connectWorkspace fetch the IDE list and folder itself and ask
            // the user which IDE to use.
            connectWorkspace(canConnect, canStart, client, info, null, null, null)
        }
    }
}

class StartWorkspaceAction(private val client: PelvolinClient, private val info: Workspace, icon: Icon) :
    DumbAwareAction("Start", "Start the workspace", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        // Sent whatever the current state; the server may refuse, as with a Conflict for a
        // workspace that is already started.
        ApiCallWithIndicator("Starting workspace...", client.workspaceInstance.startWorkspace(info.id)).start()
    }
}

class StopWorkspaceAction(private val client: PelvolinClient, private val info: Workspace, icon: Icon) :
    DumbAwareAction("Stop", "Stop the workspace", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        ApiCallWithIndicator("Stopping workspace...", client.workspaceInstance.stopWorkspace(info.id)).start()
    }
}

/**
 * Deletes the workspace only when the id typed into the confirmation dialog matches.
 */
class DestroyWorkspaceAction(private val info: Workspace, private val client: PelvolinClient, icon: Icon) :
    DumbAwareAction("Delete", "Delete the workspace", icon) {
    override fun actionPerformed(e: AnActionEvent) {
        // Only an exact match with the id deletes; any other input, including none, does nothing.
        if (PelvolinDeleteWorkspaceDialog(info.id).getInput() == info.id) {
            ApiCallWithIndicator("Deleting workspace...", client.workspace.deleteWorkspace(info.id)).start()
        }
    }
}
