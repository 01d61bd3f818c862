/*
 * Shows a confirmation dialog for deleting a workspace. The id is shown in a read-only,
 * link-coloured field with a copy-to-clipboard button, above a text field where the user types the
 * name to confirm. The standard OK and Cancel buttons are removed, so the in-panel Delete button
 * is the only way to close with OK_EXIT_CODE. getInput shows the dialog modally and returns the
 * typed text on OK, or null otherwise. The dialog itself never compares that text with the
 * workspace.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.panel
import java.awt.Font
import java.awt.Toolkit
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.StringSelection
import javax.swing.Action
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JTextField

class PelvolinDeleteWorkspaceDialog(val workspaceId: String) : DialogWrapper(true) {
    private lateinit var inputField: Cell<JTextField>
    /**
     * A throwaway ActionLink exists only to read the theme's link colour for the id field.
     */
    private val linkForeground = ActionLink("dummyLink") { }.foreground

    init {
        title = "Delete Workspace"
        init()
    }

    override fun createCenterPanel(): JComponent {
        return panel {
            row {
                label("Are you sure you want to delete workspace").gap(RightGap.SMALL)
                // A borderless, non-editable text field lets the user select the id while the link
                // colour sets it apart from the label.
                textField().applyToComponent {
                    text = workspaceId
                    border = BorderFactory.createEmptyBorder()
                    foreground = linkForeground
                    isEditable = false
                    // Keeps the computed minimum height but forces the minimum width to 280 so
                    // long ids are not squeezed.
                    minimumSize = minimumSize.apply { width = 280 }
                }
                actionButton(object : DumbAwareAction("Copy to Clipboard", "Copy to clipboard", AllIcons.Actions.Copy) {
                    override fun actionPerformed(e: AnActionEvent) {
                        // Copies the workspace id itself, not whatever the user has typed.
                        val stringSelection = StringSelection(workspaceId)
                        val clipboard: Clipboard = Toolkit.getDefaultToolkit().systemClipboard
                        clipboard.setContents(stringSelection, null)
                    }
                })
            }
            // The empty row serves as vertical spacing.
            row {
            }
            row {
                label("Enter the workspace name to confirm *")
            }
            row {
                inputField = textField().align(AlignX.FILL)
            }
            row {
                // Closing with OK_EXIT_CODE is what makes showAndGet in getInput return true.
                button("Delete") {
                    close(OK_EXIT_CODE)
                }.align(AlignX.RIGHT)
            }

            separator()
            row {
                label("* this action is irreversible").applyToComponent {
                    font = Font("default", Font.ITALIC, 12)
                }
            }
        }
    }

    fun getInput(): String? {
        // showAndGet blocks until the dialog closes; closing it any way other than Delete gives a
        // non-OK exit and thus null.
        return if (showAndGet()) {
            inputField.component.text
        } else {
            null
        }
    }

    /**
     * An empty array removes the default OK and Cancel buttons from the bottom of the dialog.
     */
    override fun createActions(): Array<Action> {
        return arrayOf()
    }
}
