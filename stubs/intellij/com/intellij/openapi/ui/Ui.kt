// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: dialog
// panel, combo box, modal dialogs and message boxes on plain Swing.
package com.intellij.openapi.ui

import com.intellij.ui.dsl.builder.RowsLayout
import java.awt.BorderLayout
import java.awt.Dialog
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Frame
import java.awt.KeyboardFocusManager
import java.awt.Window
import java.awt.event.ActionEvent
import java.lang.reflect.InvocationTargetException
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.ComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.UIManager
import javax.swing.WindowConstants
import javax.swing.border.EmptyBorder

/**
 * The panel the UI DSL builds.
 */
class DialogPanel : JPanel(RowsLayout())

open class ComboBox<E>(model: ComboBoxModel<E>) : JComboBox<E>(model)

/**
 * A modal dialog: init() puts createCenterPanel() above the createActions() buttons; show() blocks
 * until close() or the window is closed (exit code CANCEL_EXIT_CODE then).
 */
abstract class DialogWrapper(canBeParent: Boolean) {
    private val dialog = JDialog(activeWindow(), Dialog.ModalityType.APPLICATION_MODAL)

    private var exitCode = CANCEL_EXIT_CODE

    val isOK: Boolean get() = exitCode == OK_EXIT_CODE

    var title: String
        get() = dialog.title
        set(value) {
            dialog.title = value
        }

    protected abstract fun createCenterPanel(): JComponent?

    protected open fun createActions(): Array<Action> = arrayOf(closing("OK", OK_EXIT_CODE), closing("Cancel", CANCEL_EXIT_CODE))

    protected fun init() {
        val buttons = JPanel(FlowLayout(FlowLayout.RIGHT, 6, 0)).apply { createActions().forEach { add(JButton(it)) } }
        dialog.contentPane = JPanel(BorderLayout(0, 12)).apply {
            border = EmptyBorder(12, 12, 12, 12)
            createCenterPanel()?.let { add(it) }
            if (buttons.componentCount > 0) add(buttons, BorderLayout.SOUTH)
        }
        dialog.defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
        dialog.minimumSize = Dimension(360, 0)
    }

    /** Shows the dialog and waits until it is closed; may be called from any thread. */
    fun show() = onSwingThreadAndWait {
        exitCode = CANCEL_EXIT_CODE
        dialog.pack()
        dialog.setLocationRelativeTo(dialog.owner)
        dialog.isVisible = true
    }

    fun showAndGet(): Boolean {
        show()
        return isOK
    }

    fun close(exitCode: Int) {
        this.exitCode = exitCode
        dialog.dispose()
    }

    private fun closing(name: String, exitCode: Int): Action = object : AbstractAction(name) {
        override fun actionPerformed(e: ActionEvent) = close(exitCode)
    }

    companion object {
        const val OK_EXIT_CODE = 0
        const val CANCEL_EXIT_CODE = 1
    }
}

object Messages {
    fun getOkButton(): String = "OK"

    fun getErrorIcon(): Icon = UIManager.getIcon("OptionPane.errorIcon")

    /** A modal message box; returns the index of the option chosen, or -1 when it was closed. */
    fun showDialog(message: String, title: String, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int =
        JOptionPane.showOptionDialog(
            activeWindow(), message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
            icon, options, options.getOrNull(defaultOptionIndex),
        )
}

private fun activeWindow(): Window? =
    KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow ?: Frame.getFrames().firstOrNull { it.isShowing }

private fun onSwingThreadAndWait(action: () -> Unit) {
    if (SwingUtilities.isEventDispatchThread()) return action()
    try {
        SwingUtilities.invokeAndWait(action)
    } catch (e: InvocationTargetException) {
        throw e.cause ?: e
    }
}
