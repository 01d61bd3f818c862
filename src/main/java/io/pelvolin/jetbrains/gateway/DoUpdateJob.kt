/*
 * Refreshes the workspace list shown in the view. When a team id is set it refreshes teams and
 * then fetches that team's workspaces; otherwise it uses an empty list. The Swing panel is
 * rebuilt, and the stored list replaced, only when the result differs from the view's stored
 * workspaces or hardUpdate is set. updateView builds one row per workspace, in InfoComparator
 * order, with a state icon, a connect link, a state label and workspace actions, then installs the
 * panel through invokeLater only if updateLifetime is still alive.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.io.await
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import io.pelvolin.jetbrains.icons.PelvolinIcons
import java.math.BigDecimal
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.Pelvolin.WorkspaceApiClient.models.Workspace
import org.Pelvolin.WorkspaceApiClient.models.WorkspaceInstance
import org.Pelvolin.WorkspaceApiClient.models.WorkspaceList

internal suspend fun PelvolinWorkspacesView.doUpdateJob(client: PelvolinClient, updateLifetime: Lifetime, workspacesPane: JBScrollPane) {
    // get workspaces
    val fetchedWorkspaces = if (client.TEAM_ID.isNotEmpty()) {
        // Teams are refreshed first on every pass that has a team id.
        updateTeams(client)

        // The three nulls fill optional parameters; await suspends this coroutine until the result
        // is available.
        client.workspace.getWorkspaceList(
            client.TEAM_ID,
            null,
            null,
            null,
        ).await()
    } else {
        WorkspaceList().apply {
            items(listOf())
            total(BigDecimal(0))
        }
    }
    // Keyed by workspace id, so with duplicate ids only the last item is kept; this map feeds both
    // the row loop and InfoComparator.
    val workspacesMap = fetchedWorkspaces.items.associateBy {
        it.id
    }.toMutableMap()

    // workspaces is assigned only after updateView returns, so if the build throws, the old list
    // stays and the next pass compares against it again.
    if (workspaces != fetchedWorkspaces || hardUpdate) {
        updateView(workspacesMap, client, this, updateLifetime, workspacesPane)
        workspaces = fetchedWorkspaces
    }

    // Repositories are reloaded only while the list still holds the loading placeholder item.
    if (githubRepoList.contains(loadingRepoItem))
        updateRepos(client)
}

/**
 * Builds the complete panel first; the scroll pane is switched to it in one step at the end.
 */
private fun updateView(
    workspaces: Map<String, Workspace>,
    client: PelvolinClient,
    view: PelvolinWorkspacesView,
    updateLifetime: Lifetime,
    workspacesPane: JBScrollPane
) {
    val dialogPanel = panel {
        workspaces.values.sortedWith(InfoComparator(workspaces, client)).forEach { info ->
            indent {
                // These flags are captured by the link click below, so they reflect the state when
                // the panel was built, not at click time.
                var canConnect = false
                var canStart = false
                var rowIcon = PelvolinIcons.Starting

                // STARTED gives Running and connectable; STOPPED with a null or blank error gives
                // Stopped and startable; STOPPED with an error, ERROR and NONE give Failed; every
                // other state keeps Starting.
                when (info.workspaceInstance.state) {
                    WorkspaceInstance.StateEnum.STARTED -> {
                        canConnect = true
                        rowIcon = PelvolinIcons.Running
                    }
                    WorkspaceInstance.StateEnum.STOPPED -> {
                        if (info.workspaceInstance.error.isNullOrBlank()) {
                            rowIcon = PelvolinIcons.Stopped
                            canStart = true
                        }
                        else {
                            rowIcon = PelvolinIcons.Failed
                        }

                    }
                    WorkspaceInstance.StateEnum.ERROR -> {
                        rowIcon = PelvolinIcons.Failed
                    }
                    WorkspaceInstance.StateEnum.NONE -> {
                        rowIcon = PelvolinIcons.Failed
                    }
                    else -> {
                        rowIcon = PelvolinIcons.Starting
                    }
                }

                row {
                    icon(rowIcon)
                        .gap(RightGap.SMALL)
                    panel {
                        row {
                            // Each click starts connectWorkspace on GlobalScope, so the attempt is
                            // not bound to updateLifetime and keeps running after this panel is
                            // replaced; the three locals start as null on every click.
                            link(info.id) { _ ->
                                var ideChoice: String? = null
                                var idePathList: List<String>? = null
                                var supervisorDetails: String? = null
                                GlobalScope.launch {
                                    connectWorkspace(
                                        canConnect,
                                        canStart,
                                        client,
                                        info,
                                        idePathList,
                                        supervisorDetails,
                                        ideChoice
                                    )
                                }
                            }
                        }.rowComment(
                            "<a href='${info.gitContext?.webUrl}'>" +
                                    "${info.gitContext?.webUrl}" +
                                    "</a>"
                        )
                    }
                    // The label text is the state name, and CREATED, STOPPED and STARTED also get
                    // a relative time from createdAt, stoppedAt or startedAt; states not listed
                    // get an empty label.
                    label(
                        when (info.workspaceInstance.state) {
                            WorkspaceInstance.StateEnum.INITIALIZING -> "${WorkspaceInstance.StateEnum.INITIALIZING}"
                            WorkspaceInstance.StateEnum.CREATING -> "${WorkspaceInstance.StateEnum.CREATING}"
                            WorkspaceInstance.StateEnum.CREATED -> "${WorkspaceInstance.StateEnum.CREATED} ${
                                view.getRelativeTimeSpan(
                                    info.workspaceInstance.createdAt.toString()
                                )
                            }"
                            WorkspaceInstance.StateEnum.STOPPING -> "${WorkspaceInstance.StateEnum.STOPPING}"
                            WorkspaceInstance.StateEnum.STOPPED -> "${WorkspaceInstance.StateEnum.STOPPED} ${
                                view.getRelativeTimeSpan(
                                    "${info.workspaceInstance.stoppedAt}"
                                )
                            }"
                            WorkspaceInstance.StateEnum.STARTING -> "${WorkspaceInstance.StateEnum.STARTING}"
                            WorkspaceInstance.StateEnum.STARTED -> "${WorkspaceInstance.StateEnum.STARTED} ${
                                view.getRelativeTimeSpan(
                                    "${info.workspaceInstance.startedAt}"
                                )
                            }"
                            WorkspaceInstance.StateEnum.ERROR -> "${WorkspaceInstance.StateEnum.ERROR}"
                            else -> ""
                        }
                    ).resizableColumn()
                        .align(AlignX.FILL)

                    // The pin action appears on every row regardless of state.
                    actionButton(
                        PinWorkspaceAction(
                            client,
                            info,
                            PelvolinIcons.Pin
                        )
                    )
                    // The middle entry is Stop only for STARTED; every other state, transitional
                    // ones such as STARTING included, offers Start.
                    actionsButton(
                        OpenWorkspaceAction(
                            info,
                            client,
                            PelvolinIcons.Open,
                        ),
                        if (info.workspaceInstance.state == WorkspaceInstance.StateEnum.STARTED)
                            StopWorkspaceAction(
                                client,
                                info,
                                PelvolinIcons.Stop
                            )
                        else
                            StartWorkspaceAction(
                                client,
                                info,
                                PelvolinIcons.Start
                            ),
                        DestroyWorkspaceAction(info, client, PelvolinIcons.Destroy),
                        icon = AllIcons.Actions.MoreHorizontal,
                    )
                    // Adds an empty last cell, and PARENT_GRID lines up this row's columns with
                    // the other rows in the parent grid.
                    cell()
                }.layout(RowLayout.PARENT_GRID)
            }
        }
    }

    // assign the new panel to the workspacesPane
    ApplicationManager.getApplication().invokeLater {
        // Checked on the UI thread right before assignment: if the lifetime ended meanwhile, the
        // built panel is dropped and the pane keeps its current view.
        if (updateLifetime.isAlive)
            workspacesPane.viewport.view = dialogPanel
    }
}
