// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: a toolbar
// button for one action.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import java.awt.Dimension
import java.awt.Insets
import javax.swing.JButton

/**
 * An icon button that runs its action; the action's text is its tooltip.
 */
class ActionButton(action: AnAction, presentation: Presentation, place: String, minimumSize: Dimension) : JButton(presentation.icon) {
    init {
        toolTipText = presentation.text
        margin = Insets(3, 3, 3, 3)
        this.minimumSize = minimumSize
        addActionListener { action.actionPerformed(AnActionEvent()) }
    }
}
