// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the
// platform's text field, scroll pane and link components as plain Swing ones.
package com.intellij.ui.components

import java.awt.Color
import java.awt.Cursor
import java.awt.event.ActionEvent
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.ScrollPaneConstants

open class JBTextField : JTextField()

open class JBScrollPane : JScrollPane() {
    companion object {
        const val HORIZONTAL_SCROLLBAR_NEVER = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    }
}

/**
 * A button drawn as a link text.
 */
class ActionLink(text: String, perform: (ActionEvent) -> Unit) : JButton(text) {
    init {
        isContentAreaFilled = false
        isBorderPainted = false
        isFocusPainted = false
        isOpaque = false
        border = BorderFactory.createEmptyBorder()
        foreground = Color(0x2470B3)
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        addActionListener { perform(it) }
    }
}
