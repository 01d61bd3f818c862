/*
 * Checks the signed-in view's workspace list: switching teams and the enabling of the Create
 * buttons, row content and order, polling and Refresh, and that a background pass survives
 * failures and stops with its lifetime. The first tests act on the class's shared view and server
 * and put the team and URL field back afterwards. The last two work on a comparator and a view
 * they build themselves.
 */
package io.pelvolin.jetbrains.gateway

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.sun.net.httpserver.HttpServer
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import io.pelvolin.jetbrains.TestSupport
import io.pelvolin.jetbrains.TestSupport.onEdt
import io.pelvolin.jetbrains.icons.PelvolinIcons
import kotlinx.coroutines.runBlocking
import org.Pelvolin.WorkspaceApiClient.ApiClient
import org.Pelvolin.WorkspaceApiClient.apis.TeamApi
import org.Pelvolin.WorkspaceApiClient.models.Workspace
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetSocketAddress
import java.time.ZonedDateTime
import javax.swing.AbstractButton
import javax.swing.JLabel

class WorkspaceListTest : SignedInViewTest() {
    @Test
    fun `the other team shows its workspaces, and without quota neither Create is enabled`() {
        val combo = view.teamCombo()!!
        val urlField = view.urlField()
        try {
            // A URL in the field lets both Create buttons enable for Acme, so the later false
            // results come from the team switch alone.
            onEdt { urlField.text = "https://github.com/alex/todo-api" }
            TestSupport.waitUntil("both Create enabled for Acme") { view.createButtons().all { it.isEnabled } }
            // Index 1 of the combo is Hobby, as the next assertion confirms.
            TestSupport.pick(combo, onEdt { combo.getItemAt(1)!! })
            TestSupport.waitUntil("Hobby's list") { view.rowIds().isEmpty() && TestSupport.find<JLabel>(view.root) { it.text == "No active subscription" } != null }
            assertEquals("Hobby", onEdt { combo.selectedItem })
            // The text is set again so the buttons are judged under Hobby; the empty onEdt lets
            // that work finish before they are read.
            onEdt { urlField.text = "https://github.com/alex/dotfiles" }
            onEdt {}
            assertEquals(listOf(false, false), view.createButtons().map { onEdt { it.isEnabled } })
        } finally {
            // The view is shared, so Acme and the field's placeholder text are restored even when
            // an assertion failed.
            TestSupport.pick(combo, onEdt { combo.getItemAt(0)!! })
            onEdt { urlField.text = "<repository URL>" }
        }
        TestSupport.waitUntil("Acme's list") { view.rowIds().size == 3 && TestSupport.find<JLabel>(view.root) { it.text == "No active subscription" } == null }
    }

    @Test
    fun `rows show state icon, state and time, sorted, and follow the server every 2 s and on Refresh`() {
        assertEquals(listOf("p8w2d5n1", "r4t6y8u0", "k3x9q2m7"), view.rowIds())
        // A state label is the state followed by a relative time, for example "STOPPED 3 days
        // ago".
        assertTrue(view.state("p8w2d5n1").matches(Regex("STOPPED \\d+ (days|hours|minutes) ago")), view.state("p8w2d5n1"))
        assertTrue(view.state("k3x9q2m7").matches(Regex("STARTED \\d+ (days|hours|minutes) ago")), view.state("k3x9q2m7"))
        assertEquals(PelvolinIcons.Stopped, view.icon("p8w2d5n1"))
        assertEquals(PelvolinIcons.Running, view.icon("k3x9q2m7"))

        // The workspace is started without going through the view, so only the view's own polling
        // can bring the new state into the row.
        view.client.workspaceInstance.startWorkspace("r4t6y8u0").get()
        view.awaitState("r4t6y8u0", "STARTED a few seconds ago")
        assertEquals(PelvolinIcons.Running, view.icon("r4t6y8u0"))

        val shown = view.listPanel()
        onEdt { TestSupport.find<AbstractButton>(view.root) { it.toolTipText == "Refresh" }!!.doClick() }
        // 1500 ms is shorter than the 2 s polling period, so a new list panel within that time
        // comes from the Refresh click.
        TestSupport.waitUntil("the list rebuilt", 1500) { view.listPanel() !== shown }
    }

    @Test
    fun `a pass survives a refused team request and an empty samples index, and passes end with the view`() {
        val opened = System.currentTimeMillis()
        val lifetime = LifetimeDefinition()
        // A view whose lifetime ends at once. hardUpdate is set afterwards, and the closing
        // assertion treats it as cleared if any refresh pass still ran.
        val ended = PelvolinWorkspacesView(lifetime)
        lifetime.terminate()
        ended.hardUpdate = true

        // Port 0 lets the system pick a free port. The body is the two-byte empty JSON array,
        // matching the declared length 2.
        val index = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { body -> body.write("[]".toByteArray()) } }
            start()
        }
        // setProperty returns the old value, which the finally block puts back.
        val templatesUrl = System.setProperty("pelvolin.templatesUrl", "http://127.0.0.1:${index.address.port}/templates.json")
        // No bearer token: the team request is refused.
        val client = PelvolinClient(PelvolinProfileManagement.activeProfile!!).apply { team = TeamApi(ApiClient().setHost("api.pelvolin.test")) }
        try {
            // Neither call may throw. An empty samples index and a refused team request leave no
            // subscription and an empty team id.
            ended.updateTemplates(client)
            runBlocking { ended.updateTeams(client) }
            assertNull(client.SUBSCRIPTION)
            assertEquals("", client.TEAM_ID)
        } finally {
            System.setProperty("pelvolin.templatesUrl", templatesUrl)
            index.stop(0)
        }

        // Sleeps until 2.5 s after the test began, longer than one 2 s pass period; for example it
        // sleeps 2100 ms if setup took 400 ms, and maxOf keeps the wait from going negative.
        Thread.sleep(maxOf(0, opened + 2500 - System.currentTimeMillis()))
        assertTrue(ended.hardUpdate, "a refresh pass ran after the lifetime ended")
    }

    @Test
    fun `pinned first, then the user's most recent workspace, then by name`() {
        val config = PelvolinProfileManagement.configFromDashboardUrl(TestSupport.DASHBOARD)
        // The user's mostRecentWorkspaceId names the workspace "recent", which must sort right
        // after the pinned ones.
        val client = PelvolinClient(ProfileWithId("p", "p", config, user = UserProfile(mostRecentWorkspaceId = "recent")))
        fun ws(id: String, name: String, pinned: Boolean) = Workspace().id(id).name(name).pinned(pinned)
        val workspaces = listOf(ws("b", "beta", false), ws("recent", "zeta", false), ws("p2", "omega", true), ws("a", "alpha", false), ws("p1", "delta", true))
        val sorted = workspaces.sortedWith(InfoComparator(workspaces.associateBy { it.id }, client))
        // Pinned p1 (delta) and p2 (omega) come first, in name order although listed the other way
        // round; then "recent", despite zeta being the last name; then alpha and beta.
        assertEquals(listOf("p1", "p2", "recent", "a", "b"), sorted.map { it.id })
    }

    @Test
    fun `the relative time names the largest whole unit`() {
        // Built on an already ended lifetime, so the view runs no refresh passes while its time
        // formatting is tested.
        val timeView = PelvolinWorkspacesView(Lifetime.Terminated)
        val now = ZonedDateTime.now()
        // Only whole units count, with no singular form: 26 hours gives 1 day and 90 minutes gives
        // 1 hour. A time in the future falls back to "a few seconds ago".
        assertEquals("1 days ago", timeView.getRelativeTimeSpan(now.minusHours(26).toString()))
        assertEquals("1 hours ago", timeView.getRelativeTimeSpan(now.minusMinutes(90).toString()))
        assertEquals("5 minutes ago", timeView.getRelativeTimeSpan(now.minusMinutes(5).minusSeconds(10).toString()))
        assertEquals("a few seconds ago", timeView.getRelativeTimeSpan(now.plusHours(3).toString()))
    }
}
