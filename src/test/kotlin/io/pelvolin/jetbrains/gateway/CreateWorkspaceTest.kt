/*
 * Creates workspaces from the signed-in view that the class inherits and checks what the server
 * stored. create clicks a Create button through later, because the dialog is modal. It fills the
 * dialog's first combo box, its configuration combo box and its name field, then presses OK. It
 * returns only once the workspace exists on the server and its id is among the view's rows. The
 * tests cover a URL completed from suggestions, a repository without configuration files, the
 * state of the button while the field changes, and a sample template.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBTextField
import io.pelvolin.jetbrains.PelvolinClient.PelvolinTemplate
import io.pelvolin.jetbrains.TestSupport
import io.pelvolin.jetbrains.TestSupport.onEdt
import org.Pelvolin.WorkspaceApiClient.models.GitNamespace
import org.Pelvolin.WorkspaceApiClient.models.Workspace
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.awt.event.KeyEvent
import javax.swing.JButton
import javax.swing.JDialog

class CreateWorkspaceTest : SignedInViewTest() {
    /**
     * Takes the first workspace of the team with that name, or null if the list has none.
     */
    private fun workspace(name: String): Workspace? =
        view.client.workspace.getWorkspaceList("team-acme", null, null, null).get().items.firstOrNull { it.name == name }

    /** Clicks the Create button, then fills in the dialog it opens: the configuration file, the name. */
    private fun create(button: JButton, configIndex: Int, name: String, check: (JDialog) -> Unit = {}): Workspace {
        TestSupport.later { button.doClick() }
        val dialog = TestSupport.dialog("Workspace Configuration")
        onEdt {
            val combos = TestSupport.components(dialog).filterIsInstance<ComboBox<*>>().toList()
            // The first combo box is set to its second entry, and the second combo box lists the
            // configuration files.
            combos[0].selectedIndex = 1
            combos[1].selectedIndex = configIndex
            TestSupport.components(dialog).filterIsInstance<JBTextField>().first().text = name
        }
        check(dialog)
        TestSupport.click(dialog, "OK")
        var created: Workspace? = null
        // created is remembered once found, so the server is no longer asked while the row is
        // awaited.
        TestSupport.waitUntil("$name created and listed") { created = created ?: workspace(name); created?.id in view.rowIds() }
        return created!!
    }

    @Test
    fun `a repository URL completes from the linked providers' repos and creates a listed workspace`() {
        val field = view.urlField()
        onEdt { field.requestFocusInWindow() }
        TestSupport.waitUntil("completion") {
            // When no suggestions have come yet, the field is cleared and "ml-" is typed again to
            // start a new completion, and false.also keeps the condition false for this round.
            view.suggestions()?.isNotEmpty() == true || false.also { field.text = ""; field.text = "ml-" }
        }
        assertEquals(listOf("https://github.com/alex/ml-notebooks"), view.suggestions())
        // Enter takes the single suggestion into the field.
        onEdt { field.dispatchEvent(KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')) }
        assertEquals("https://github.com/alex/ml-notebooks", onEdt { field.text })
        val button = view.createButtons()[0]
        TestSupport.waitUntil("Create enabled") { button.isEnabled }

        // Configuration index 1 is the file that ends up as ".devcontainer/gpu/devcontainer.json".
        val created = create(button, 1, "notebooks-gpu")
        assertEquals("ml-notebooks", created.gitContext.repository)
        assertEquals(".devcontainer/gpu/devcontainer.json", created.gitContext.devContainerConfigPath)
    }

    @Test
    fun `Create follows the URL field - the placeholder and an empty field disable it`() {
        val field = view.urlField()
        val button = view.createButtons()[0]
        // The empty onEdt call lets the events queued by the text change run before the button is
        // read.
        fun enabledFor(text: String): Boolean = onEdt { field.text = text }.let { onEdt { }; onEdt { button.isEnabled } }
        // The placeholder text disables Create in the same way an empty field does.
        assertEquals(listOf(true, false, false), listOf("https://github.com/alex/blog", "", "<repository URL>").map(::enabledFor))
    }

    @Test
    fun `a repository without configuration files sends no devcontainer path`() {
        onEdt { view.urlField().text = "https://github.com/alex/dotfiles" }
        val button = view.createButtons()[0]
        TestSupport.waitUntil("Create enabled") { button.isEnabled }
        // Index 0 is the only entry, which says that no configuration files were found, so no path
        // is sent.
        val created = create(button, 0, "dots") { dialog ->
            assertEquals("No configuration files found", onEdt { TestSupport.components(dialog).filterIsInstance<ComboBox<*>>().toList()[1].selectedItem })
        }
        assertNull(created.gitContext.devContainerConfigPath)
    }

    @Test
    fun `the Samples entry lists the index, and Create uses the sample's git URL`() {
        // The context combo box is the one whose selected item is a GitNamespace; its second entry
        // is Samples.
        val context = TestSupport.find<ComboBox<*>>(view.root) { it.selectedItem is GitNamespace }!!
        onEdt { context.selectedIndex = 1 }
        try {
            val samples = TestSupport.find<ComboBox<*>>(view.root) { it.selectedItem is PelvolinTemplate }!!
            TestSupport.waitUntil("the samples") { samples.itemCount == 3 }
            assertEquals(listOf("Go", "Python", "Java"), onEdt { (0 until samples.itemCount).map { (samples.getItemAt(it) as PelvolinTemplate).name } })
            // Picks the second sample, Python, as a user would.
            TestSupport.pick(samples, onEdt { samples.getItemAt(1)!! })
            // The second Create button is the one that creates from the selected sample.
            val created = create(view.createButtons()[1], 0, "py-sample")
            assertEquals("https://github.com/pelvolin-samples/sample-python.git", created.gitContext.url)
        } finally {
            // Sets the context combo box back to its first entry even when an assertion fails.
            onEdt { context.selectedIndex = 0 }
        }
    }
}
