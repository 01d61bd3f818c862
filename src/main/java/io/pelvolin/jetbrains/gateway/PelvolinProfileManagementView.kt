/*
 * Builds the profile picker panel. Its owner fills the combo's model with profile ids, while this
 * class keeps its own copy of the profile map, replaced on each PelvolinProfileManagement
 * notification, to look up the profile behind the selected id. Adding a profile goes through
 * PelvolinProfileDialog and then setActiveProfile, which saves the file and notifies every
 * listener.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.ComboBox
import javax.swing.DefaultComboBoxModel
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The profile picker: a label, a combo over the given model of profile ids, and buttons to add a
 * profile (which then becomes active) and to edit the selected one.
 */
class PelvolinProfileManagementView(model: DefaultComboBoxModel<String>) {
    /**
     * Empty until the first notification after construction; until then Edit finds nothing and
     * does nothing.
     */
    private var profiles: Map<String, ProfileWithId> = emptyMap()

    val comboBox = ComboBox(model)

    private val addAction = object : DumbAwareAction("Add Profile", "Add a new profile", AllIcons.General.Add) {
        override fun actionPerformed(e: AnActionEvent) {
            // A cancelled dialog yields null, which leaves the active profile unchanged.
            PelvolinProfileDialog(null, true).apply { show() }.getNewProfile()
                ?.let { PelvolinProfileManagement.setActiveProfile(it.id) }
        }
    }

    private val editAction = object : DumbAwareAction("Edit Profile", "Edit the selected profile", AllIcons.Actions.Edit) {
        override fun actionPerformed(e: AnActionEvent) {
            // The selected item is used as the profile id; an id missing from the map opens
            // nothing.
            profiles[comboBox.selectedItem]?.let { PelvolinProfileDialog(it, false).show() }
        }
    }

    val dialogPanel = JPanel().apply {
        add(JLabel("Profile:"))
        add(comboBox)
        add(button(addAction))
        add(button(editAction))
    }

    init {
        // Runs after the property initializers above, so profiles and the buttons already exist
        // when the first update arrives.
        PelvolinProfileManagement.subscribeToProfilesUpdated { profiles = it }
    }

    /**
     * Wraps an action as a standalone button that shows the action's icon, outside any toolbar.
     */
    private fun button(action: AnAction) =
        ActionButton(action, action.templatePresentation, ActionPlaces.UNKNOWN, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
}
