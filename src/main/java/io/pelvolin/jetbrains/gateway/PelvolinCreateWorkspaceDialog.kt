/*
 * Builds a form that fetches workspace classes and git repository info from the client, then lets
 * the user pick a machine size, a dev container configuration path and a workspace name. The
 * fetching happens inside createCenterPanel, which runs when init() is called from the
 * constructor. Besides building the panel, it stores the repository's GitContext in gitContext and
 * assigns the lateinit cells that the getters read. So gitContext and the getters are usable only
 * after construction completes. A custom renderer lists each class with its resources in grey.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.text
import com.intellij.util.io.await
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import kotlinx.coroutines.runBlocking
import org.Pelvolin.WorkspaceApiClient.models.GitContext
import org.Pelvolin.WorkspaceApiClient.models.GitRepoInfo
import org.Pelvolin.WorkspaceApiClient.models.WorkspaceClass
import javax.swing.JComponent
import javax.swing.JList

class PelvolinCreateWorkspaceDialog(private val repoUrl: String, private val client: PelvolinClient) : DialogWrapper(true) {
    private lateinit var machineSizeComboBox: Cell<ComboBox<WorkspaceClass>>
    private lateinit var configurationFileComboBox: Cell<ComboBox<String>>
    private lateinit var nameTextField: Cell<JBTextField>
    /**
     * Assigned from the fetched repo info during construction; it is lateinit, so reading it
     * before then throws.
     */
    lateinit var gitContext: GitContext

    init {
        // init() builds the content panel, so the blocking requests in createCenterPanel run here,
        // inside the constructor.
        init()
        title = "Workspace Configuration"
    }

    override fun createCenterPanel(): JComponent {
        lateinit var workspaceClasses : List<WorkspaceClass>
        lateinit var repoInfo : GitRepoInfo
        // Blocks the calling thread until both requests finish, classes first, then repo info; an
        // exception from either await escapes runBlocking and the constructor.
        runBlocking {
            workspaceClasses = client.workspaceClass.workspaceClasses.await()
            repoInfo = client.workspace.getGitRepoInfo(repoUrl).await()
            gitContext = repoInfo.context
        }

        return panel {
            row {
                label("Machine Size:")
                machineSizeComboBox = comboBox(workspaceClasses, createWorkspaceClassRenderer())
            }
            row {
                label("Configuration File")
                // With an empty path list the combo gets a single placeholder item rather than
                // being left empty.
                if (repoInfo.devContainerConfigPaths.isNotEmpty()) {
                    configurationFileComboBox = comboBox(repoInfo.devContainerConfigPaths).resizableColumn().align(AlignX.FILL)
                } else {
                    // The placeholder is no path: getSelectedConfigurationFile returns null for it.
                    configurationFileComboBox = comboBox(listOf("No configuration files found")).resizableColumn().align(AlignX.FILL)
                }
            }

            row {
                label("Name:")
                // Prefilled with the suggested name; the user may overwrite it.
                nameTextField = textField().text(repoInfo.suggestedWorkspaceName)
            }
        }
    }
    /**
     * For a class named small with cpu 4, memory 8, storage 30 and gpu 0, a row reads "small - 4
     * CPU, 8GB RAM, 30GB, 0 GPU", with everything after the name in grey.
     */
    private fun createWorkspaceClassRenderer() = object : ColoredListCellRenderer<WorkspaceClass>() {
        override fun customizeCellRenderer(
            list: JList<out WorkspaceClass>,
            value: WorkspaceClass,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            append(value.name) // Main text

            // Add details with a grey color
            append(" - ${value.cpu} CPU,", SimpleTextAttributes.GRAY_ATTRIBUTES)
            append(" ${value.memory}GB RAM,", SimpleTextAttributes.GRAY_ATTRIBUTES)
            append(" ${value.storage}GB,", SimpleTextAttributes.GRAY_ATTRIBUTES)
            append(" ${value.gpu} GPU", SimpleTextAttributes.GRAY_ATTRIBUTES)
        }
    }

    fun getSelectedMachineSize(): WorkspaceClass {
        // The cast throws if no item is selected, for instance when the fetched class list was
        // empty.
        return machineSizeComboBox.component.selectedItem as WorkspaceClass
    }

    fun getSelectedConfigurationFile(): String? {
        // The safe cast and the text check yield null for a missing selection too; the literal
        // must match the placeholder string in createCenterPanel exactly.
        return (configurationFileComboBox.component.selectedItem as? String)?.takeIf { it != "No configuration files found" }
    }

    /**
     * Reads the field on each access, so it reflects edits rather than the suggested name.
     */
    val workspaceName: String
        get() = nameTextField.component.text
}
