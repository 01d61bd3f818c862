/*
 * Shows a dialog that either creates a profile or edits or deletes an existing one, handing all
 * storage work to PelvolinProfileManagement. The constructor flag picks the mode: it sets the
 * title, whether the two text fields are prefilled from the given profile, and which buttons
 * appear. Create and Apply stay disabled until both fields hold non-blank text. The dialog's
 * default actions are removed, so its own buttons are the only way to close it. After it closes,
 * the caller reads getNewProfile to see whether a profile was created.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.and
import com.intellij.ui.layout.enteredTextSatisfies
import javax.swing.Action
import javax.swing.JComponent

/**
 * In edit mode profile must be non-null, because the field prefills and the Delete and Apply
 * buttons dereference it with !!.
 */
class PelvolinProfileDialog(private var profile: ProfileWithId?, private var isNewProfileDialog: Boolean) : DialogWrapper(
    true
) {
    private var newProfile: ProfileWithId? = null

    /**
     * Both cells are assigned while createCenterPanel runs, and the button row reads them in
     * enabledIf, so the text-field rows must be built before that row.
     */
    private lateinit var nameTextField: Cell<JBTextField>
    private lateinit var baseUrlTextField: Cell<JBTextField>

    init {
        // DialogWrapper's init builds the content by calling createCenterPanel, so the lateinit
        // cells exist once it returns.
        init()
        title=if (isNewProfileDialog) "Add New Profile" else "Edit"
    }

    override fun createCenterPanel(): JComponent {

        return panel {
            if (isNewProfileDialog) {
                profile = ProfileWithId()
            }

            row {
                label("Name: ")
                nameTextField = textField().resizableColumn().align(AlignX.FILL).applyToComponent {
                    if (!isNewProfileDialog) {
                        this.text = profile!!.name
                    }
                }
            }
            row {
                label("Dashboard URL: ")
                baseUrlTextField = textField().resizableColumn().align(AlignX.FILL).applyToComponent {
                    if (!isNewProfileDialog) {
                        // The field shows the dashboard form of the stored API URL, and Apply
                        // turns the typed value back into a config with configFromDashboardUrl.
                        this.text = PelvolinProfileManagement.baseUrlFromApiUrl(profile!!.config.baseApiUrl)
                    }
                }
            }
            row {

                button("Cancel") {
                    close(OK_EXIT_CODE)
                }
                // This empty label takes the spare width, which pushes the buttons after it to the
                // right edge.
                label("").resizableColumn().align(AlignX.FILL)

                if (isNewProfileDialog) {
                    button("Create") {
                        newProfile =
                            PelvolinProfileManagement.createProfile(nameTextField.component.text, baseUrlTextField.component.text)
                        close(OK_EXIT_CODE)
                    }.enabledIf(nameTextField.component.enteredTextSatisfies {
                        !it.isBlank()
                    }.and(baseUrlTextField.component.enteredTextSatisfies {
                        !it.isBlank()
                    }))


                } else {
                    button("Delete") {
                        // Deleting leaves newProfile null, so the caller sees the same result as
                        // for Cancel.
                        PelvolinProfileManagement.deleteProfile(profile!!.id)
                        close(OK_EXIT_CODE)
                    }
                    button("Apply") {
                        // The id, sshPort and user are kept. The config is the one the typed
                        // dashboard URL gives, as Create makes it.
                        PelvolinProfileManagement.storeProfile(
                            ProfileWithId(
                                profile!!.id,
                                nameTextField.component.text,
                                PelvolinProfileManagement.configFromDashboardUrl(baseUrlTextField.component.text),
                                profile!!.sshPort,
                                profile!!.user
                            )
                        )
                        close(OK_EXIT_CODE)
                    }.enabledIf(nameTextField.component.enteredTextSatisfies {
                        !it.isBlank()
                    }.and(baseUrlTextField.component.enteredTextSatisfies {
                        !it.isBlank()
                    }))
                }
            }
        }
    }


    override fun createActions(): Array<Action> {
        // Returning no actions removes the standard OK and Cancel buttons that DialogWrapper would
        // otherwise add.
        return arrayOf()
    }

    /**
     * Every button closes with OK_EXIT_CODE. Only Create sets this value, so null means nothing was
     * created.
     */
    fun getNewProfile(): ProfileWithId? {
        return newProfile
    }
}
