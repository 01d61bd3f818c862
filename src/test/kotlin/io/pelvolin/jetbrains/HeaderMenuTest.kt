/*
 * UI tests that drive the real connector view against a local test server. Building each instance
 * clears the profiles, reloads PelvolinProfileManagement, clears preventLogin and shows the view
 * in a frame; tearDown undoes this in reverse. Browser opens are read back from text captured by
 * OutWatch, and the signed-in state is judged only by which widgets are on screen.
 */
package io.pelvolin.jetbrains

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.components.service
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import io.pelvolin.jetbrains.TestSupport.OutWatch
import io.pelvolin.jetbrains.TestSupport.activeProfile
import io.pelvolin.jetbrains.TestSupport.browsed
import io.pelvolin.jetbrains.TestSupport.clearProfiles
import io.pelvolin.jetbrains.TestSupport.click
import io.pelvolin.jetbrains.TestSupport.components
import io.pelvolin.jetbrains.TestSupport.find
import io.pelvolin.jetbrains.TestSupport.onEdt
import io.pelvolin.jetbrains.TestSupport.show
import io.pelvolin.jetbrains.TestSupport.startServer
import io.pelvolin.jetbrains.TestSupport.waitUntil
import io.pelvolin.jetbrains.auth.PelvolinAuthService
import io.pelvolin.jetbrains.gateway.PelvolinConnectionService
import io.pelvolin.jetbrains.gateway.PelvolinConnector
import io.pelvolin.jetbrains.gateway.PelvolinProfileManagement
import java.awt.Window
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JMenuItem
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** The logged-in header's menu (links, Exit) and the logged-out panel's Explore link; Reconnect. */
class HeaderMenuTest {
    /**
     * With JUnit's default per-method lifecycle, each test gets its own server, lifetime and
     * frame.
     */
    private val server = startServer()
    private val lifetime = LifetimeDefinition()
    private val frame = run {
        clearProfiles()
        onEdt { PelvolinProfileManagement.initialize() }
        // The Exit test leaves this flag true on the application-level service; if it were not
        // cleared, the view would make no client.
        service<PelvolinConnectionService>().preventLogin = false
        show(onEdt { PelvolinConnector().createView(lifetime).component })
    }

    @AfterEach
    fun tearDown() {
        lifetime.terminate()
        onEdt { frame.dispose() }
        server.stop()
    }

    /**
     * Each state requires both widgets to agree, so a moment with both or neither present counts
     * as neither state.
     */
    private fun loggedIn() = find<JLabel>(frame) { it.text == "Workspaces" } != null && find<JButton>(frame) { it.text == "Reconnect" } == null
    private fun loggedOut() = find<JLabel>(frame) { it.text == "Workspaces" } == null && find<JButton>(frame) { it.text == "Reconnect" } != null

    private fun menu(entry: String) {
        // The opener is matched by icon identity, not by its text.
        val opener = find<ActionButton>(frame) { it.icon === AllIcons.Actions.MoreHorizontal } ?: error("No header menu")
        onEdt { opener.doClick() }
        // The popup menu is in a window of its own, so every window is searched for a showing item
        // with that text.
        val item = onEdt { Window.getWindows().flatMap { components(it).toList() }.filterIsInstance<JMenuItem>().first { it.isShowing && it.text == entry } }
        // The popup is hidden before the item is clicked.
        onEdt { item.parent.isVisible = false; item.doClick() }
    }

    @Test
    fun `the header menu opens the dashboard, documentation and account pages, and Explore the site`() {
        OutWatch().use { out ->
            click(frame, "Explore Pelvolin")
            onEdt { activeProfile() }
            waitUntil("logged in") { loggedIn() }
            menu("Dashboard")
            menu("Documentation")
            menu("Account")
            // The sign-in's authorization URL is filtered out. What remains is Explore, Dashboard,
            // Documentation and Account, in click order; Account is built from the realm at
            // id.pelvolin.test.
            assertEquals(
                listOf("https://pelvolin.io", "http://pelvolin.test", "https://pelvolin.io/docs", "http://id.pelvolin.test/realms/default/account"),
                browsed(out.text).filterNot { "/openid-connect/auth?" in it },
            )
        }
    }

    @Test
    fun `Exit returns to the logged-out panel, no sign-in starts by itself, Reconnect signs in again`() {
        val profile = onEdt { activeProfile("exit") }
        waitUntil("logged in") { loggedIn() }
        OutWatch().use { out ->
            menu("Exit")
            waitUntil("logged out") { loggedOut() }
            // Exit sets preventLogin and drops the cached credentials, so getCredentials throws.
            assertTrue(service<PelvolinConnectionService>().preventLogin)
            assertThrows<IllegalStateException> { PelvolinAuthService.getCredentials(profile) }
            // If any automatic sign-in ran during this wait, it would show up as a browser open.
            Thread.sleep(2_500) // longer than the view's refresh period
            assertEquals(emptyList<String>(), browsed(out.text))
            assertTrue(onEdt { loggedOut() })

            click(frame, "Reconnect")
            waitUntil("logged in again") { loggedIn() }
            // Exactly one browser open: the sign-in that Reconnect triggers.
            assertEquals(1, browsed(out.text).size)
        }
    }
}
