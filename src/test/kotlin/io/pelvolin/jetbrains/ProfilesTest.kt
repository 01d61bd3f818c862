/*
 * Drives the profile picker of the logged-out workspaces view in a real Swing frame and checks the
 * profiles both in memory and in the JSON file under the user home. setUp empties the store, loads
 * the profiles again on the EDT and sets preventLogin, so no view starts a sign-in. openView keeps
 * its frame in a field so that tearDown can dispose it after ending the lifetime. Buttons that
 * open a modal dialog are clicked through later, and the dialog is then awaited by its title.
 */
package io.pelvolin.jetbrains

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.components.service
import com.intellij.ui.components.JBTextField
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import io.pelvolin.jetbrains.TestSupport.DASHBOARD
import io.pelvolin.jetbrains.TestSupport.clearProfiles
import io.pelvolin.jetbrains.TestSupport.click
import io.pelvolin.jetbrains.TestSupport.components
import io.pelvolin.jetbrains.TestSupport.dialog
import io.pelvolin.jetbrains.TestSupport.find
import io.pelvolin.jetbrains.TestSupport.later
import io.pelvolin.jetbrains.TestSupport.onEdt
import io.pelvolin.jetbrains.TestSupport.pick
import io.pelvolin.jetbrains.TestSupport.show
import io.pelvolin.jetbrains.TestSupport.waitUntil
import io.pelvolin.jetbrains.gateway.PelvolinConnectionService
import io.pelvolin.jetbrains.gateway.PelvolinProfileManagement as Profiles
import io.pelvolin.jetbrains.gateway.PelvolinWorkspacesView
import io.pelvolin.jetbrains.gateway.ProfileConfig
import io.pelvolin.jetbrains.gateway.ProfileWithId
import io.pelvolin.jetbrains.gateway.UserProfile
import java.io.File
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFrame
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** Profiles through the picker of the logged-out view (preventLogin: no sign-in here). */
class ProfilesTest {
    /**
     * Given to every view a test opens and ended in tearDown, so what a view binds to it ends with
     * the test.
     */
    private val lifetime = LifetimeDefinition()
    /**
     * Set only by tests that call openView, so tearDown checks isInitialized before disposing it.
     */
    private lateinit var frame: JFrame
    /**
     * Lies inside the directory that clearProfiles deletes; tests read it with Jackson to check
     * what was saved.
     */
    private val file = File(System.getProperty("user.home"), ".pelvolin/gateway-profiles.json")
    private val pelvolin = ProfileConfig("http://api.pelvolin.test", "default", "http://id.pelvolin.test")

    @BeforeEach
    fun setUp() {
        // Cleared before initialize, so the load finds no profiles from an earlier test.
        clearProfiles()
        onEdt { Profiles.initialize() }
        // With this set the views stay logged out, which is the state the picker is tested in.
        service<PelvolinConnectionService>().preventLogin = true
    }

    @AfterEach
    fun tearDown() {
        lifetime.terminate()
        // Disposed on the EDT, and only after the lifetime has ended.
        if (::frame.isInitialized) onEdt { frame.dispose() }
    }

    private fun openView() = onEdt { PelvolinWorkspacesView(lifetime) }.also { frame = show(it.component) }

    /** The dialog the picker's button with that tooltip opens, and its name and URL fields. */
    private fun openDialog(tooltip: String, title: String): Triple<JDialog, JBTextField, JBTextField> {
        // find matches only showing components, so the view's frame must be on screen.
        val button = find<ActionButton>(frame) { it.toolTipText == tooltip } ?: error("No $tooltip button")
        // later rather than onEdt: the modal dialog's click does not return until the dialog
        // closes, and invokeAndWait would block until then.
        later { button.doClick() }
        val dialog = dialog(title)
        // Takes the first two JBTextFields in component order as name and URL; any further fields
        // are ignored.
        val (name, url) = onEdt { components(dialog).filterIsInstance<JBTextField>().toList() }
        return Triple(dialog, name, url)
    }

    /**
     * Throws a NullPointerException when no showing button has that text.
     */
    private fun enabled(dialog: JDialog, text: String) = onEdt { find<JButton>(dialog) { it.text == text }!!.isEnabled }

    @Test
    fun `a profile added in the picker is saved and becomes active`() {
        val view = openView()
        val (dialog, name, url) = openDialog("Add Profile", "Add New Profile")
        // Create is enabled only when both name and URL are filled in; a URL of one space counts
        // as empty.
        for ((n, u, create) in listOf(Triple("", "", false), Triple("work", "", false), Triple("work", " ", false), Triple("", DASHBOARD, false), Triple("work", DASHBOARD, true))) {
            onEdt { name.text = n; url.text = u }
            assertEquals(create, enabled(dialog, "Create"), "'$n' '$u'")
        }
        click(dialog, "Create")

        // Awaited, because saving and activating the new profile may complete after the click has
        // returned.
        waitUntil("work active") { Profiles.activeProfile?.id == "work" }
        assertEquals(pelvolin, Profiles.activeProfile!!.config)
        assertEquals("work", onEdt { view.profileView.comboBox.selectedItem })
        val client = PelvolinClient(Profiles.activeProfile!!) // takes the API URL apart
        assertEquals(listOf(".pelvolin.test", "pelvolin.test"), listOf(client.WS_URL_SUFFIX, client.PELVOLIN_HOST))
        // The file uses snake_case keys; the active profile is stored by its id.
        val stored = ObjectMapper().readTree(file)
        assertEquals(listOf("work", "http://id.pelvolin.test"), listOf(stored["active_profile"].asText(), stored["profiles"]["work"]["config"]["keycloak_url"].asText()))
    }

    @Test
    fun `Apply keeps id, port and user and takes the config the typed URL gives, Delete removes the profile`() {
        onEdt {
            Profiles.createProfile("home", DASHBOARD)
            // Gives work a port and a user so the test can check that Apply keeps them.
            Profiles.storeProfile(Profiles.createProfile("work", DASHBOARD).copy(sshPort = "2222", user = UserProfile("ws1", "team-acme")))
            Profiles.setActiveProfile("work")
        }
        val view = openView()
        // The Edit dialog opens on the active profile, with its name and dashboard URL filled in.
        val (dialog, name, url) = openDialog("Edit Profile", "Edit")
        assertEquals(listOf("work", DASHBOARD), onEdt { listOf(name.text, url.text) })
        onEdt { url.text = "" }
        // An emptied URL disables Apply in the same way it disables Create.
        assertFalse(enabled(dialog, "Apply"))
        onEdt { name.text = "Work"; url.text = " other.test/ " } // https when no scheme is given
        click(dialog, "Apply")
        val edited = Profiles.activeProfile!!
        // The id stays "work" even though the name becomes "Work".
        assertEquals(ProfileWithId("work", "Work", ProfileConfig("https://api.other.test", "default", "https://id.other.test")), edited)
        assertEquals(listOf("Work", "2222", UserProfile("ws1", "team-acme")), listOf(edited.name, edited.sshPort, edited.user))

        // A second dialog opens on the edited, still active profile; Delete removes it.
        click(openDialog("Edit Profile", "Edit").first, "Delete")
        assertNull(Profiles.activeProfile)
        // Only "home" is left in the combo box, and it does not become active in place of the
        // deleted profile.
        assertEquals(listOf("home"), onEdt { view.profileView.comboBox.run { (0 until itemCount).map { getItemAt(it) } } })
        assertFalse(ObjectMapper().readTree(file)["profiles"].has("work"))
    }

    @Test
    fun `picking a profile in the picker makes it active`() {
        onEdt { Profiles.createProfile("a", DASHBOARD); Profiles.createProfile("b", DASHBOARD); Profiles.setActiveProfile("a") }
        // pick posts a mouse release, so the change of the active profile arrives later through
        // the event queue.
        pick(openView().profileView.comboBox, "b")
        waitUntil("b active") { Profiles.activeProfile?.id == "b" }
    }

    @Test
    fun `profiles load again from the file, ids are numbered and unknown ids are not made active`() {
        Profiles.createProfile("p", DASHBOARD)
        // A second profile with the same name gets the id "p-2".
        assertEquals("p-2", Profiles.createProfile("p", DASHBOARD).id)
        Profiles.setActiveProfile("p-2")
        // An id that no profile has leaves the active profile unchanged.
        Profiles.setActiveProfile("nope")
        assertEquals("p-2", Profiles.activeProfile?.id)

        // Another session's file: the next load takes it as it is.
        file.writeText(
            """{"active_profile":"x","profiles":{"x":{"name":"X","config":{"base_api_url":"https://api.x.io",
              "keycloak_realm":"default","keycloak_url":"https://id.x.io"},"ssh_port":"2200","user":{"team_id":"t1"}}}}"""
        )
        // initialize reads the rewritten file and replaces the profiles held in memory with the
        // ones it contains.
        Profiles.initialize()
        val x = Profiles.activeProfile!!
        assertEquals(ProfileWithId("x", "X", ProfileConfig("https://api.x.io", "default", "https://id.x.io")), x)
        assertEquals(listOf("2200", UserProfile(teamId = "t1")), listOf(x.sshPort, x.user))
        Profiles.deleteProfile("x")
        // After the active profile is deleted, a reload finds no active profile.
        Profiles.initialize()
        assertNull(Profiles.activeProfile)
    }
}
