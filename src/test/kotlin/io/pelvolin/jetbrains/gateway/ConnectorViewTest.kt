/*
 * Checks the view shown with an empty profile store, and then the same view once a profile is
 * active. Without a profile it shows the logo, the placeholder in the combo box, the Add and Edit
 * buttons and Reconnect, with no team combo box. activeProfile then lets it sign in against the
 * started server. The try and finally blocks close the view and stop the server.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.TextFieldWithAutoCompletion
import io.pelvolin.jetbrains.TestSupport
import io.pelvolin.jetbrains.icons.PelvolinIcons
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JTextField

class ConnectorViewTest {
    @Test
    fun `the view comes up logged out without a profile, then logged in once one is active`() {
        TestSupport.clearProfiles()
        val server = TestSupport.startServer()
        val view = ShownView()
        try {
            val root = view.root
            // Compares the icon by identity, not by equality.
            assertNotNull(TestSupport.find<JLabel>(root) { it.icon === PelvolinIcons.Logo4x })
            assertEquals("<Create profile>", TestSupport.find<ComboBox<*>>(root)?.selectedItem)
            assertEquals(
                listOf("Add Profile", "Edit Profile"),
                TestSupport.onEdt { TestSupport.components(root).filterIsInstance<ActionButton>().filter { it.isShowing }.map { it.toolTipText }.toList() },
            )
            assertNotNull(TestSupport.find<JButton>(root) { it.text == "Reconnect" })
            assertNull(view.teamCombo())
            // With no client, text in the (hidden) URL field leaves its Create disabled, with no error on the UI thread.
            val urlField = TestSupport.onEdt { TestSupport.components(root).filterIsInstance<JTextField>().first { it.parent is TextFieldWithAutoCompletion<*> } }
            val uiErrors = mutableListOf<Throwable>()
            // Collects exceptions that the text change throws on the EDT; the handler is reset
            // from a later EDT task, so events queued by the change run first.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> uiErrors += e }
            TestSupport.onEdt { urlField.text = "https://github.com/alex/blog" }
            TestSupport.onEdt { Thread.setDefaultUncaughtExceptionHandler(null) }
            assertEquals(listOf<Throwable>(), uiErrors)
            // With no client, the first Create button stays disabled.
            assertFalse(TestSupport.onEdt { view.createButtons()[0].isEnabled })

            TestSupport.activeProfile()
            // Waits until the view has signed in after the profile became active.
            view.awaitLoggedIn()
            assertNull(TestSupport.find<JButton>(root) { it.text == "Reconnect" })
            assertEquals(listOf("Acme", "Hobby"), TestSupport.onEdt { view.teamCombo()!!.let { c -> (0 until c.itemCount).map { c.getItemAt(it) } } })
            assertNotNull(TestSupport.find<JButton>(root) { it.text == "Create" })
        } finally {
            view.close()
            server.stop()
        }
    }
}
