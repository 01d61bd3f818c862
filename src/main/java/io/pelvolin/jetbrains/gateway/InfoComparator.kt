package io.pelvolin.jetbrains.gateway

import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import org.Pelvolin.WorkspaceApiClient.models.Workspace

/**
 * Pinned workspaces first, then the profile user's most recent workspace, then by name.
 */
class InfoComparator(workspaces: Map<String, Workspace>, private val client: PelvolinClient) :
    Comparator<Workspace> {
    private val order = compareBy<Workspace>(
        { it.pinned != true },
        { it.id != client.profile.user?.mostRecentWorkspaceId },
        { it.name },
    )

    override fun compare(a: Workspace, b: Workspace): Int = order.compare(a, b)
}
