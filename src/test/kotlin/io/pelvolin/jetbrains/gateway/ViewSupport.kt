package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.components.service
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import io.pelvolin.jetbrains.TestSupport
import io.pelvolin.jetbrains.TestSupport.components
import io.pelvolin.jetbrains.TestSupport.onEdt
import java.awt.Component
import java.awt.Container
import java.awt.Window
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JTextField
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import standin.server.BackendServer

/** A test class on one view signed in to a fresh stand-in with the seed's data. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class SignedInViewTest {
    lateinit var server: BackendServer
    lateinit var view: ShownView

    @BeforeAll
    fun open() {
        TestSupport.clearProfiles()
        server = TestSupport.startServer()
        TestSupport.activeProfile()
        view = ShownView()
        view.awaitLoggedIn()
    }

    @AfterAll
    fun close() {
        view.close()
        server.stop()
    }
}

/** The connector's view as the host shows it: created on the Swing thread, in a window. */
class ShownView {
    private val lifetime = LifetimeDefinition()
    val root: JComponent = onEdt { PelvolinConnector().createView(lifetime).component }
    private val frame: JFrame = TestSupport.show(root)

    val client: PelvolinClient get() = service<PelvolinConnectionService>().obtainClient(PelvolinProfileManagement.activeProfile)!!

    fun close() {
        lifetime.terminate()
        onEdt { frame.dispose() }
    }

    /** The logged-in header's team combo, after its "Team:" label. */
    fun teamCombo(): JComboBox<*>? = TestSupport.find<JLabel>(root) { it.text == "Team:" }?.let { label ->
        onEdt { label.parent.components.dropWhile { it !== label }.firstOrNull { it is JComboBox<*> } as JComboBox<*>? }
    }

    /** The two Create buttons, shown or not: the repository URL one, then the samples one. */
    fun createButtons(): List<JButton> = onEdt { components(root).filterIsInstance<JButton>().filter { it.text == "Create" }.toList() }

    /** The repository URL field's own text field. */
    fun urlField(): JTextField = TestSupport.find<JTextField>(root) { it.parent is TextFieldWithAutoCompletion<*> }!!

    /** The showing completion (or combo) list's entries, if one shows. */
    fun suggestions(): List<String>? = onEdt {
        Window.getWindows().flatMap { components(it).toList() }.filterIsInstance<JList<*>>().firstOrNull { it.isShowing }
            ?.let { list -> (0 until list.model.size).map { list.model.getElementAt(it).toString() } }
    }

    fun awaitLoggedIn() = TestSupport.waitUntil("the workspace list") { teamCombo()?.selectedItem == "Acme" && rowIds().isNotEmpty() }

    /** The panel of rows the list shows now. */
    fun listPanel(): Container? = (TestSupport.find<JBScrollPane>(root)?.viewport?.view as? Container)

    /** The ids of the listed workspaces, in their order. */
    fun rowIds(): List<String> = onEdt { listPanel()?.let { components(it).filterIsInstance<ActionLink>().map { l -> l.text }.toList() }.orEmpty() }

    /** A row's cells: icon, id panel, state label, pin button, menu button. */
    private fun cells(id: String): List<Component> = onEdt {
        val cells = listPanel()!!.components.toList()
        val i = cells.indexOfFirst { c -> components(c).any { it is ActionLink && it.text == id } }
        check(i > 0) { "No row $id in ${rowIds()}" }
        cells.subList(i - 1, i + 4)
    }

    fun state(id: String): String = onEdt { (cells(id)[2] as JLabel).text }

    fun icon(id: String) = onEdt { (cells(id)[0] as JLabel).icon }

    fun awaitState(id: String, prefix: String) = TestSupport.waitUntil("$id $prefix") { id in rowIds() && state(id).startsWith(prefix) }

    fun pinButton(id: String) = cells(id)[3] as AbstractButton

    fun idLink(id: String) = onEdt { components(cells(id)[1]).filterIsInstance<ActionLink>().first() }

    /** Opens the row menu and clicks an entry (later: it may open a modal dialog); gives the entries' texts. */
    fun menu(id: String, choose: String): List<String> {
        onEdt { (cells(id)[4] as AbstractButton).doClick() }
        val items = onEdt { Window.getWindows().flatMap { components(it).toList() }.filterIsInstance<JMenuItem>().filter { it.isShowing } }
        onEdt { items.first().parent.isVisible = false }
        items.first { it.text == choose }.let { TestSupport.later { it.doClick() } }
        return items.map { it.text }
    }
}

/** Runs the block, then waits until what it and its threads print holds the text; returns what was printed. */
fun printedBy(text: String, block: () -> Unit): String = TestSupport.OutWatch().use { out ->
    block()
    TestSupport.waitUntil("output $text") { text in out.text }
    out.text
}
