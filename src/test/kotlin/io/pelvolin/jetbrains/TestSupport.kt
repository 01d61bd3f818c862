package io.pelvolin.jetbrains

import com.intellij.openapi.components.service
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import io.pelvolin.jetbrains.gateway.PelvolinConnectionService
import io.pelvolin.jetbrains.gateway.PelvolinProfileManagement
import io.pelvolin.jetbrains.gateway.ProfileWithId
import standin.server.BackendServer
import java.awt.Component
import java.awt.Container
import java.awt.Toolkit
import java.awt.Window
import java.awt.event.MouseEvent
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.plaf.basic.ComboPopup

/**
 * What the tests share: the backend stand-in on the proxy port the pom sets, a clean profile
 * store, and driving the real Swing windows (the tests run under Xvfb).
 */
object TestSupport {
    const val DASHBOARD = "http://pelvolin.test"

    fun startServer(tokenSeconds: Long = 300, transitionMillis: Long = 0): BackendServer =
        BackendServer(System.getProperty("http.proxyPort").toInt(), tokenSeconds, transitionMillis).start()

    /** Empties the profile store under the test home; call before the first use of the profiles. */
    fun clearProfiles() {
        File(System.getProperty("user.home"), ".pelvolin").deleteRecursively()
    }

    /** A stored, active profile on the stand-in's domain. */
    fun activeProfile(name: String = "test"): ProfileWithId =
        PelvolinProfileManagement.createProfile(name, DASHBOARD).also { PelvolinProfileManagement.setActiveProfile(it.id) }

    fun <T> onEdt(block: () -> T): T {
        if (SwingUtilities.isEventDispatchThread()) return block()
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    /** Runs a block that may open a modal dialog, without waiting for it. */
    fun later(block: () -> Unit) = SwingUtilities.invokeLater(block)

    fun waitUntil(what: String, timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!onEdt(condition)) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for: $what" }
            Thread.sleep(100)
        }
    }

    /** Every component below the root, the root included. */
    fun components(root: Component): Sequence<Component> = sequence {
        yield(root)
        if (root is Container) root.components.forEach { yieldAll(components(it)) }
    }

    inline fun <reified T : Component> find(root: Component, crossinline matches: (T) -> Boolean = { true }): T? =
        onEdt { components(root).filterIsInstance<T>().firstOrNull { it.isShowing && matches(it) } }

    /** The showing dialog with the given title, waited for. */
    fun dialog(title: String): JDialog {
        var found: JDialog? = null
        waitUntil("dialog $title") {
            found = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing && it.title == title }
            found != null
        }
        return found!!
    }

    fun click(root: Component, text: String) {
        val button = find<AbstractButton>(root) { it.text == text } ?: error("No button '$text'")
        onEdt { button.doClick() }
    }

    /** Shows a component in a window, as the host does. */
    fun show(component: JComponent): JFrame =
        onEdt { JFrame("test").apply { contentPane.add(component); setSize(1000, 750); isVisible = true } }

    /** Picks an item of a showing combo box as a user does: the mouse released on it in the popup list. */
    fun pick(combo: JComboBox<*>, item: Any) {
        val list = onEdt {
            combo.showPopup()
            (combo.ui.getAccessibleChild(combo, 0) as ComboPopup).list.apply {
                selectedIndex = (0 until model.size).first { model.getElementAt(it) == item }
            }
        }
        val at = onEdt { list.getCellBounds(list.selectedIndex, list.selectedIndex).location }
        Toolkit.getDefaultToolkit().systemEventQueue.postEvent(
            MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, at.x + 1, at.y + 1, 1, false, MouseEvent.BUTTON1)
        )
        onEdt {}
    }

    /** The URLs the BrowserUtil stand-in was asked to open, in the order of the output. */
    fun browsed(output: String): List<String> =
        Regex("BrowserUtil\\.browse: (\\S+)").findAll(output).map { it.groupValues[1] }.toList()

    /** Tees System.out (all threads) into [text] until closed, for output awaited while it comes. */
    class OutWatch : AutoCloseable {
        private val original = System.out
        private val buffer = ByteArrayOutputStream()
        val text: String get() = buffer.toString()

        init {
            System.setOut(PrintStream(TeeStream(original, buffer), true))
        }

        override fun close() = System.setOut(original)
    }

    /** The profile's client from the connection service, signed in through the stand-in and initialized. */
    fun signedInClient(profile: ProfileWithId): PelvolinClient {
        val client = service<PelvolinConnectionService>().obtainClient(profile) ?: error("No client (preventLogin?)")
        waitUntil("client of ${profile.id} initialized") { client.initialized }
        return client
    }

    private class TeeStream(val a: java.io.OutputStream, val b: java.io.OutputStream) : java.io.OutputStream() {
        override fun write(byte: Int) {
            a.write(byte)
            b.write(byte)
        }
    }
}
