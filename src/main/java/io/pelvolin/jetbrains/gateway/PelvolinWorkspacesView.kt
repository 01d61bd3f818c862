/*
 * Builds the Gateway view that switches between a sign-in screen and a workspace dashboard,
 * depending on whether the active profile's client holds a valid access token. Both screens live
 * in one DialogPanel, and the loggedIn predicate toggles their row groups and is re-evaluated
 * whenever PelvolinAuthService reports a change. On construction the view fills the profile list,
 * starts a background loop that calls refresh every two seconds, and ties that loop's cancellation
 * to the given lifetime. updateTeams, updateTemplates and updateRepos rebuild the team, sample and
 * repository lists in place, so the combo box models and githubRepoList keep their identity.
 * Creating a workspace goes from a Create button through PelvolinCreateWorkspaceDialog to a
 * createWorkspaceFromGitContext request tracked by ApiCallWithIndicator.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.icons.AllIcons
import com.intellij.openapi.CompositeDisposable
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.util.whenFocusGained
import com.intellij.openapi.observable.util.whenFocusLost
import com.intellij.openapi.observable.util.whenItemSelectedFromUi
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.remoteDev.util.onTerminationOrNow
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.actionsButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.whenItemSelectedFromUi
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.not
import com.intellij.ui.layout.selectedValueMatches
import com.intellij.util.io.await
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import io.pelvolin.jetbrains.PelvolinClient.PelvolinTemplate
import io.pelvolin.jetbrains.auth.PelvolinAuthService
import io.pelvolin.jetbrains.gateway.PelvolinRepoCompletionProvider.RepoWithNamespace
import io.pelvolin.jetbrains.icons.PelvolinIcons
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.Pelvolin.WorkspaceApiClient.ApiException
import org.Pelvolin.WorkspaceApiClient.models.GitContext
import org.Pelvolin.WorkspaceApiClient.models.GitNamespace
import org.Pelvolin.WorkspaceApiClient.models.Team
import org.Pelvolin.WorkspaceApiClient.models.WorkspaceClass
import org.Pelvolin.WorkspaceApiClient.models.WorkspaceCreationFromGitContext
import org.Pelvolin.WorkspaceApiClient.models.WorkspaceList
import java.math.BigDecimal
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.text.StyleConstants
import javax.swing.text.StyledDocument
import javax.swing.text.SimpleAttributeSet

class PelvolinWorkspacesView(val lifetime: Lifetime) {
    /**
     * Team name chosen in the team combo box; empty until updateTeams picks one, and reset there
     * whenever the name is no longer among the fetched teams.
     */
    private var selectedTeam = ""
    /**
     * Git URL of the chosen sample, passed to the create dialog by the sample Create button; set
     * on UI selection and again after each template refill.
     */
    private var selectedRepositoryFromTemplates = ""
    /**
     * Starts as an empty list with total 0, and doUpdate resets it to the same empty value
     * whenever no client with a valid token is available.
     */
    var workspaces: WorkspaceList = WorkspaceList().items(emptyList()).total(BigDecimal(0))
    /**
     * Set by the refresh loop in init: it is true for the single pass that follows a counter reset
     * and false on all other passes.
     */
    var hardUpdate = false
    /**
     * Drives the visibility of both screens: the sign-in rows use visibleIf(!loggedIn) and the
     * dashboard rows use visibleIf(loggedIn), so exactly one group shows at a time.
     */
    private val loggedIn = object : ComponentPredicate() {
        override fun addListener(listener: (Boolean) -> Unit) {
            val toDispose = CompositeDisposable()
            toDispose.add(PelvolinAuthService.addListener { listener(invoke()) })
            // The auth listener is disposed when the view's lifetime ends, or at once if it has
            // already ended, so no callback outlives the view.
            lifetime.onTerminationOrNow { toDispose.dispose() }
        }

        override fun invoke(): Boolean {
            val client = getActiveClient()
            // A missing client counts as logged out, as does a client whose token is invalid.
            return client?.isAccessTokenValid() ?: false
        }
    }
    lateinit var profileView: PelvolinProfileManagementView
    private lateinit var workspacesPane: JBScrollPane
    private lateinit var teamComboBox: Cell<ComboBox<String>>
    private lateinit var githubContextComboBox: Cell<ComboBox<GitNamespace>>
    private lateinit var repoUrlPanel: Panel
    lateinit var newWorkspaceFromUrlButton: Cell<JButton>
    private lateinit var repoUrl: Cell<TextFieldWithAutoCompletion<RepoWithNamespace>>
    private lateinit var templatesDropdownPanel: Panel
    private lateinit var templatesComboBox: Cell<ComboBox<PelvolinTemplate>>
    private lateinit var newWorkspaceFromSampleButton: Cell<JButton>


    private lateinit var teamSubscriptionLabel: Cell<JLabel>

    /**
     * Holds a single "loading..." entry until updateTeams adds the real team names and removes
     * every name not returned, the placeholder included.
     */
    private val teamsCBModel: DefaultComboBoxModel<String> = DefaultComboBoxModel<String>().apply {
        addElement("loading...")
    }
    private val profileCBModel = DefaultComboBoxModel<String>()
    /**
     * Two fixed entries whose provider string picks the panel to show: "git" shows the repository
     * URL panel and "templates" shows the samples dropdown.
     */
    private val contextCBModel: DefaultComboBoxModel<GitNamespace> = DefaultComboBoxModel<GitNamespace>().apply {
        addElement(GitNamespace().id("Repository").name("Repository").provider("git"))
        addElement(GitNamespace().id("Samples").name("Samples").provider("templates"))
    }

    private val templatesCBModel: DefaultComboBoxModel<PelvolinTemplate> =
        DefaultComboBoxModel<PelvolinTemplate>().apply {
            addElement(PelvolinTemplate("loading...", "", "", "", ""))
        }

    /**
     * Placeholder with an empty namespace. doUpdate and updateRepos put it back as the only entry
     * whenever no repositories are known.
     */
    val loadingRepoItem = RepoWithNamespace("loading...", GitNamespace().id("").name("").provider(""))
    /**
     * Mutated in place and never reassigned, so the list handed to PelvolinRepoCompletionProvider
     * in initializeRepoUrlPanel stays the same object through every update.
     */
    val githubRepoList: MutableList<RepoWithNamespace> = mutableListOf(loadingRepoItem)

    val component: DialogPanel = panel {
        row {
            panel {
                align(AlignY.CENTER)
                // Ten empty label rows act as a vertical spacer above the logo on the sign-in
                // screen.
                for (i in 1..10) {
                    row {
                        label("")
                    }
                }
                row {
                    resizableRow()
                    icon(PelvolinIcons.Logo4x).align(AlignX.CENTER)
                }
                row {
                    text("Future of Development Environment Management", 35)
                        .applyToComponent {
                            val attrs = SimpleAttributeSet()
                            StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER)
                            (document as StyledDocument).setParagraphAttributes(
                                0, document.length - 1, attrs, false
                            )
                        }.align(AlignX.CENTER)
                }
                row {
                    browserLink("Explore Pelvolin", "https://pelvolin.io").align(AlignX.CENTER)
                }.bottomGap(BottomGap.MEDIUM)
                row {
                    panel {
                        row {
                            profileView = PelvolinProfileManagementView(profileCBModel)
                            // Takes the labels, combo boxes and action buttons out of the profile
                            // view's panel and lays them into this row; components of any other
                            // type are skipped.
                            for (c in profileView.dialogPanel.components) {
                                if (c is JLabel) {
                                    cell(c).gap(RightGap.SMALL)
                                }
                                if (c is ComboBox<*>) {
                                    cell(c).applyToComponent {
                                        // Only selections made by the user trigger
                                        // ProfileSelectionListener; setting the model's selection
                                        // from code, as the profile subscription in init does,
                                        // does not.
                                        whenItemSelectedFromUi(null, ProfileSelectionListener(this@PelvolinWorkspacesView))
                                    }
                                }
                                if (c is ActionButton) {
                                    cell(c)
                                }
                            }
                        }
                    }.align(AlignX.CENTER)
                }
                row {
                    button("Reconnect") {
                        // The active profile is taken from the combo text before the client is
                        // reset, so restartActiveClientAuth acts on the profile the user now sees
                        // selected.
                        PelvolinProfileManagement.setActiveProfile(profileView.comboBox.selectedItem.toString())
                        service<PelvolinConnectionService>().apply {
                            // restartActiveClientAuth sets preventLogin to true after removing the
                            // client; the next line clears it again, and getActiveClient then asks
                            // obtainClient for a client for the active profile.
                            restartActiveClientAuth(this)
                            preventLogin = false
                        }
                        getActiveClient()
                    }.align(AlignX.CENTER)
                }
            }
        }.visibleIf(!loggedIn)
        rowsRange {
            row {
                icon(PelvolinIcons.LogoFull)
                    .gap(RightGap.SMALL)
                label("")
                    .resizableColumn()
                    .align(AlignX.FILL)
                label("Team:")
                    .gap(RightGap.SMALL)
                // Shown in red; updateTeams sets it to "No active subscription" unless the
                // selected team reports an active quota.
                teamSubscriptionLabel = label("").gap(RightGap.SMALL)
                    .apply { component.foreground = JBColor.RED }
                teamComboBox = comboBox(teamsCBModel)
                    .apply {
                        whenItemSelectedFromUi {
                            selectedTeam = teamsCBModel.selectedItem.toString()
                        }
                    }
                label("")
                actionsButton(
                    DashboardAction(this@PelvolinWorkspacesView, AllIcons.Nodes.Servlet),
                    DocumentationAction(AllIcons.Toolwindows.Documentation),
                    UserAction(AllIcons.General.User),
                    ExitAction(this@PelvolinWorkspacesView, AllIcons.Actions.Exit),
                )
            }.topGap(TopGap.MEDIUM)
                .bottomGap(BottomGap.MEDIUM)
            row {
                label("Browse your repos, select a predefined sample, or find with URL:")
            }
            row {
                panel {
                    row {
                        // Must be assigned before the two nested panels below are built, because
                        // both read githubContextComboBox in their visibleIf rules; reading the
                        // lateinit earlier would throw.
                        githubContextComboBox = comboBox(
                            contextCBModel,
                            SimpleListCellRenderer.create { label, value, _ ->
                                label.icon = PelvolinIcons.getProviderIcon(value.provider)
                                label.text = value.name
                            }
                        )
                        panel {
                            row {
                                repoUrlPanel = initializeRepoUrlPanel(this)
                            }
                            row {
                                templatesDropdownPanel = initializeTemplatesDropdownPanel(this)
                            }
                        }
                    }
                }
            }
            row {
                comment(
                    text = "Once you have selected the repository, click \"Create\", and the new workspace will appear below. " +
                            "Once it turns green, you can click on it to start coding."
                )
            }.bottomGap(BottomGap.SMALL)
            row {
                label("Workspaces")
                    .bold()
                label("")
                    .resizableColumn()
                    .align(AlignX.FILL)
                actionButton(RefreshAction(this@PelvolinWorkspacesView, AllIcons.Actions.Refresh))
            }
            row {
                resizableRow()
                // The scroll pane whose viewport doUpdate replaces; horizontal scrolling is turned
                // off, so the content must fit the width.
                workspacesPane = cell(JBScrollPane())
                    .resizableColumn().align(AlignX.FILL)
                    .align(AlignY.FILL)
                    .apply { component.horizontalScrollBarPolicy = JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER }
                    .component
            }.bottomGap(BottomGap.SMALL)
            row {}.bottomGap(BottomGap.SMALL)
        }.visibleIf(loggedIn)
    }.apply { background = WelcomeScreenUIManager.getMainAssociatedComponentBackground() }
    /**
     * Declared after component, so workspacesPane is already assigned by the time init first calls
     * refresh.
     */
    val refresh: () -> Unit = {
        doUpdate(lifetime, workspacesPane)
    }

    init {
        // Subscribing before initialize() means any profile update that initialize() publishes
        // reaches this listener.
        PelvolinProfileManagement.subscribeToProfilesUpdated { map ->
            val profilesIds = map.keys
            profileCBModel.removeAllElements()
            profilesIds.forEach { profileCBModel.addElement(it) }
            // The active profile id wins; with none active, an empty list gets the "<Create
            // profile>" entry, otherwise the first profile id is selected. Example: profiles {a,
            // b} and no active profile select "a".
            val currentProfileId =
                (PelvolinProfileManagement.activeProfile?.id ?: run {
                    if (profileCBModel.size == 0) {
                        profileCBModel.addElement("<Create profile>")
                        "<Create profile>"
                    } else {
                        profileCBModel.getElementAt(0)
                    }
                })
            profileCBModel.selectedItem = currentProfileId
        }

        PelvolinProfileManagement.initialize()

        // Refresh every 2 seconds; every 30th pass is flagged as a hard update
        val refreshJob = GlobalScope.launch {
            var count = 0
            while (isActive) {
                // The first refresh runs at once, before any delay. After the first pass the
                // counter takes the values 1 to 30; the check after the 31st delay sees 30, sets
                // hardUpdate and restarts at 0, so with 2-second delays the flag is raised about
                // every 62 seconds.
                refresh()
                delay(2000)
                if (count == 30) {
                    hardUpdate = true
                    count = 0
                } else {
                    hardUpdate = false
                    count++
                }
            }
        }
        // Cancels the loop when the view's lifetime ends, or at once if it has already ended.
        lifetime.onTerminationOrNow { refreshJob.cancel() }

        loggedIn.addListener {
            // Re-runs refresh as soon as the login state changes, instead of waiting for the next
            // loop pass.
            refresh()
        }
    }

    /**
     * Builds the samples row: a template combo box with speed search and a Create button. The row
     * is shown only while the context combo box selects the "templates" provider.
     */
    private fun initializeTemplatesDropdownPanel(row: Row) =
        row.panel {
            row {
                templatesComboBox = comboBox(
                    templatesCBModel,
                    SimpleListCellRenderer.create { label, value, index ->
                        label.icon = value?.icon
                        if (value?.name != "loading...") {
                            label.text = "  " + value?.name + "  ->  " + value?.description
                        } else {
                            label.text = value.name
                        }
                        // Fixes the preferred width of each rendered entry at 300 pixels, whatever
                        // the length of its name and description.
                        label.preferredSize = label.preferredSize.apply { width = 300 }
                    }).resizableColumn().align(AlignX.FILL)
                    .whenItemSelectedFromUi {
                        selectedRepositoryFromTemplates =
                            (templatesCBModel.selectedItem as PelvolinTemplate).gitUrl
                    }
                // Speed search matches typed text against each template's toString().
                ComboboxSpeedSearch.installSpeedSearch(templatesComboBox.component) { it.toString() }
                newWorkspaceFromSampleButton = button("Create") {
                    val client = getActiveClient()
                    client?.apply {
                        val dialog = PelvolinCreateWorkspaceDialog(selectedRepositoryFromTemplates, client)
                        dialog.show()

                        // A request is built only when the dialog was closed with OK; any other
                        // way of closing it does nothing.
                        if (dialog.isOK) {
                            val machineSize: WorkspaceClass = dialog.getSelectedMachineSize()
                            val devcontainerFile = dialog.getSelectedConfigurationFile()
                            val workspaceName = dialog.workspaceName
                            val workspaceGitContext: GitContext = dialog.gitContext
                            // The config file picked in the dialog is written into the dialog's
                            // git context before that context is put into the request.
                            workspaceGitContext.setDevContainerConfigPath(devcontainerFile)

                            val request = WorkspaceCreationFromGitContext().apply {
                                gitContext(workspaceGitContext)
                                workspaceClassId(machineSize.id)
                                // TEAM_ID is the id that updateTeams stored for the selected team,
                                // or "" when that team was not found.
                                teamId(TEAM_ID)
                                clusterId(CLUSTER_ID)
                                // Requests from the templates panel are marked as created from a
                                // sample; requests from the repo-URL panel are not.
                                createdFromSample(true)
                                name(workspaceName)
                            }
                            val future = workspace.createWorkspaceFromGitContext(request)

                            // The creation future is handed to ApiCallWithIndicator with the
                            // "Creating workspace..." title and started.
                            ApiCallWithIndicator("Creating workspace...", future).start()
                        }
                    }
                }.gap(RightGap.SMALL)
                newWorkspaceFromSampleButton.enabledIf(
                    templatesComboBox.component.selectedValueMatches {
                        val client = getActiveClient()
                        when {
                            client == null -> false
                            (it?.name != "loading...") -> {
                                client.SUBSCRIPTION == true
                            }

                            else -> {
                                false
                            }
                        }
                    }
                )
            }
        }.resizableColumn().visibleIf(githubContextComboBox.component.selectedValueMatches { it?.provider == "templates" })

    /**
     * Builds the repository row: a URL field with completion from githubRepoList and a Create
     * button. The row is shown only while the context combo box selects the "git" provider.
     */
    private fun initializeRepoUrlPanel(row: Row) =
        row.panel {
            row {
                val repoCompletionProvider = TextFieldWithAutoCompletion(
                    ProjectManager.getInstance().defaultProject,
                    PelvolinRepoCompletionProvider(githubRepoList),
                    true,
                    "add repo here"
                ).apply {
                    // Placeholder text: it is stripped on focus and put back when the field is
                    // left empty. RepoUrlDocumentListener treats it as no URL.
                    text = "<repository URL>"
                    whenFocusGained(null) {
                        // Removes the placeholder only when the text ends with it, so text the
                        // user typed is left unchanged. Example: "<repository URL>" becomes "" on
                        // focus.
                        text = text.removeSuffix("<repository URL>")
                    }
                    whenFocusLost(null) {
                        if (text == "") {
                            text = "<repository URL>"
                        }
                    }
                }

                repoUrl = cell(repoCompletionProvider)
                    .resizableColumn()
                    .align(AlignX.FILL)
                newWorkspaceFromUrlButton = button("Create") {
                    val client = getActiveClient()
                    client?.apply {
                        // The raw field text is what the dialog receives.
                        val dialog = PelvolinCreateWorkspaceDialog(repoUrl.component.text, client)
                        dialog.show()

                        if (dialog.isOK) {
                            val machineSize: WorkspaceClass = dialog.getSelectedMachineSize()
                            val devcontainerFile = dialog.getSelectedConfigurationFile()
                            val workspaceName = dialog.workspaceName
                            val workspaceGitContext: GitContext = dialog.gitContext
                            workspaceGitContext.setDevContainerConfigPath(devcontainerFile)

                            val request = WorkspaceCreationFromGitContext().apply {
                                gitContext(workspaceGitContext)
                                workspaceClassId(machineSize.id)
                                teamId(TEAM_ID)
                                clusterId(CLUSTER_ID)
                                // Apart from this flag and the source of the URL, the request
                                // matches the one built in the samples panel.
                                createdFromSample(false)
                                name(workspaceName)
                            }
                            val future = workspace.createWorkspaceFromGitContext(request)

                            ApiCallWithIndicator("Creating workspace...", future).start()
                        }
                    }
                }.gap(RightGap.SMALL)
                // Listens to edits in the URL field's document through RepoUrlDocumentListener.
                repoUrl.component.document.addDocumentListener(RepoUrlDocumentListener(this@PelvolinWorkspacesView))
            }
        }.resizableColumn().visibleIf(githubContextComboBox.component.selectedValueMatches { it?.provider == "git" })

    /**
     * Returns the largest whole unit that has elapsed: days, then hours, then minutes. Example: a
     * timestamp 3 hours 10 minutes old has 0 whole days and gives "3 hours ago".
     * ZonedDateTime.parse expects ISO zoned date-time text and throws DateTimeParseException on
     * other formats. A future time gives negative differences and falls through to "a few seconds
     * ago".
     */
    fun getRelativeTimeSpan(creationTime: String): String {
        val fromDate = ZonedDateTime.parse(creationTime)
        val toDate = ZonedDateTime.now()

        val dayDifference = ChronoUnit.DAYS.between(fromDate, toDate)
        if (dayDifference > 0) return "$dayDifference days ago"

        val hoursDifference = ChronoUnit.HOURS.between(fromDate, toDate)
        if (hoursDifference > 0) return "$hoursDifference hours ago"

        val minutesDifference = ChronoUnit.MINUTES.between(fromDate, toDate)
        if (minutesDifference > 0) return "$minutesDifference minutes ago"

        return "a few seconds ago"
    }

    /**
     * Shows PelvolinChooseIdeDialog for the given IDE names and returns its selected option once
     * show() returns.
     */
    private fun showDialogAndGetChoice(IDEs: List<String>): String {
        val dialog = PelvolinChooseIdeDialog(IDEs)
        dialog.show()
        return dialog.getSelectedOption()
    }

    /**
     * With a valid token it starts doUpdateJob in the background and returns. Otherwise it clears
     * workspaces and the repo list and shows "Loading..." in the pane.
     */
    private fun doUpdate(updateLifetime: Lifetime, workspacesPane: JBScrollPane) {
        getActiveClient()?.apply {
            if (isAccessTokenValid()) {
                val job: Job = GlobalScope.launch {
                    doUpdateJob(client = this@apply, workspacesPane = workspacesPane, updateLifetime = updateLifetime)
                }
                // A nested lifetime per job, ended when the job completes, so the view's lifetime
                // does not keep one callback for every pass.
                val jobLifetime = updateLifetime.createNested()
                jobLifetime.onTerminationOrNow { job.cancel() }
                job.invokeOnCompletion { jobLifetime.terminate() }
                // The return skips the reset below, which is only for a missing client or an
                // invalid token.
                return
            }
        }

        workspaces = WorkspaceList().items(emptyList()).total(BigDecimal(0))
        githubRepoList.clear()
        githubRepoList.add(loadingRepoItem)
        // The pane is changed on the UI thread, and only while the lifetime is alive, so a view
        // that is already gone is not touched.
        ApplicationManager.getApplication().invokeLater {
            if (updateLifetime.isAlive) {
                workspacesPane.viewport.view = panel { row { comment("Loading...") } }
            }
        }
    }

    /**
     * Merges the fetched teams into teamsCBModel in place, keeps the chosen team when it still
     * exists, then stores that team's quota flag and id on the client. A null client returns at
     * once; an ApiException is treated as zero teams, which empties the model and leaves
     * selectedTeam as "".
     */
    suspend fun updateTeams(client: PelvolinClient?) {
        val teams: List<Team> = if (client == null) return
        else {
            try {
                client.team.getTeams(null).await()
            } catch (ignore: ApiException) {
                emptyList()
            }
        }
        val teamNames = teams.map { it.name }.toSet()

        for (team in teams) {
            // Adds only names not already in the model, so repeated refreshes do not create
            // duplicates.
            if (teamsCBModel.getIndexOf(team.name) == -1) {
                teamsCBModel.addElement(team.name)
            }
        }

        // Removal walks from the end so that removing an entry does not shift the indices still to
        // be visited. Example: ["loading...", "A"] with teams A and B first becomes ["loading...",
        // "A", "B"], then ["A", "B"].
        for (index in (teamsCBModel.size - 1) downTo 0) {
            if (!teamNames.contains(teamsCBModel.getElementAt(index))) {
                teamsCBModel.removeElementAt(index)
            }
        }

        selectedTeam = if (teamNames.contains(selectedTeam)) {
            selectedTeam
        } else {
            teamNames.firstOrNull() ?: ""
        }

        teamsCBModel.selectedItem = selectedTeam

        // Null when no team matches or the team gives no value; only true counts as an active
        // subscription in the checks below.
        client.SUBSCRIPTION = teams.firstOrNull { it.name == selectedTeam }?.hasActiveTeamQuota
        teamSubscriptionLabel.component.text = if (client.SUBSCRIPTION == true) "" else "No active subscription"

        client.TEAM_ID = teams.firstOrNull { it.name == selectedTeam }?.id ?: ""

        // The URL button needs non-blank text that is not the placeholder and an active
        // subscription. Example: "<repository URL>" keeps it disabled.
        newWorkspaceFromUrlButton.enabled(repoUrl.component.text.isNotBlank() && repoUrl.component.text != "<repository URL>" && client.SUBSCRIPTION == true)
        // Sample creation needs an active subscription too; its enabledIf rule is re-checked only
        // when another sample is picked, so a change of team is applied here.
        newWorkspaceFromSampleButton.enabled((templatesCBModel.selectedItem as PelvolinTemplate?)?.name != "loading..." && client.SUBSCRIPTION == true)

        // Templates are fetched only while the placeholder is still the first entry. An emptied
        // model returns null here, so it does not trigger a fetch.
        if (templatesCBModel.getElementAt(0)?.name == "loading...") {
            GlobalScope.launch {
                updateTemplatesTask(client)
            }
        }
    }

    fun updateTemplates(client: PelvolinClient?) {
        if (client == null) return
        // getTemplates is called directly on the calling thread, without awaiting a future.
        val templates: List<PelvolinTemplate>? = client.getTemplates()
        // A null template list leaves the current entries in place. After a refill,
        // DefaultComboBoxModel selects the first added template, so the default repository is that
        // template's gitUrl, or "" for an empty index.
        if (templates != null) {
            templatesCBModel.removeAllElements()
            templates.forEach { templatesCBModel.addElement(it) }
        }
        selectedRepositoryFromTemplates = (templatesCBModel.selectedItem as PelvolinTemplate?)?.gitUrl ?: ""
    }

    /**
     * Collects the repositories of every connected provider except "google", adds new ones to
     * githubRepoList, then drops any entry not seen on this pass. A null or uninitialized client
     * leaves the list untouched.
     */
    suspend fun updateRepos(client: PelvolinClient?) {
        if (client == null) return
        if (!client.initialized) return

        val listOfAllReposNames = mutableListOf<RepoWithNamespace>()
        client.getProviders()?.forEach {
            if (it.connected && it.providerAlias != "google") {
                // The call awaits the namespaces of one provider at a time, so providers are
                // handled one after another.
                val providerNamespaces = client.user.getUserGitNamespaces(it.providerAlias).await()
                providerNamespaces.forEach { gitNamespace ->
                    val repos = client.user.getUserGitRepos(
                        gitNamespace.provider,
                        gitNamespace.id,
                        gitNamespace.personal,
                        BigDecimal(0),
                        BigDecimal(200),
                        null
                    ).await()
                    // Each repository URL is paired with the namespace it came from. The repo
                    // request passes 0 and 200 as its two numeric arguments.
                    val reposNames = repos.items.map { RepoWithNamespace(it.htmlUrl, gitNamespace) }.toSet()

                    listOfAllReposNames.addAll(reposNames)
                    repos.items.forEach {
                        val repoWithNamespace = RepoWithNamespace(it.htmlUrl, gitNamespace)
                        // Membership checks use RepoWithNamespace equality, so a repository that
                        // is already listed is not added again.
                        if (repoWithNamespace !in githubRepoList) {
                            githubRepoList.add(repoWithNamespace)
                        }
                    }
                }
            }
        }
        if (listOfAllReposNames.isEmpty()) {
            githubRepoList.clear()
            githubRepoList.add(loadingRepoItem)
        } else {
            // Pruning to the entries seen on this pass also removes loadingRepoItem once real
            // repositories exist, since it is never among them.
            githubRepoList.retainAll { listOfAllReposNames.contains(it) }
        }
    }

    /**
     * Looks up the client for the active profile on every call, so a profile switch is picked up
     * at once.
     */
    fun getActiveClient(): PelvolinClient? =
        service<PelvolinConnectionService>()
            .obtainClient(PelvolinProfileManagement.activeProfile)


    fun restartActiveClientAuth(connectionService: PelvolinConnectionService) {
        connectionService.apply {
            // The !! throws a NullPointerException when there is no active profile; when one
            // exists, its token is reset before its client is removed.
            PelvolinAuthService.resetAccessToken(PelvolinProfileManagement.activeProfile!!)
            removeClient(PelvolinProfileManagement.activeProfile)
            preventLogin = true
        }
    }
}
