/*
 * Exercises the signed-in view's workspace actions (the row menu, the pin button, delete
 * confirmation and the id link) and checks each result twice: in the rows the view redraws, and in
 * the server's own workspace list. All tests share one view and one server for the class, so the
 * stop/start and pin tests put the workspace back as they found it. Tests also wait for the state
 * they need before acting.
 */
package io.pelvolin.jetbrains.gateway

import io.pelvolin.jetbrains.TestSupport
import io.pelvolin.jetbrains.TestSupport.onEdt
import kotlinx.coroutines.runBlocking
import org.Pelvolin.WorkspaceApiClient.models.GitContext
import org.Pelvolin.WorkspaceApiClient.models.Workspace
import org.Pelvolin.WorkspaceApiClient.models.WorkspaceCreationFromGitContext
import org.Pelvolin.WorkspaceApiClient.models.WorkspaceInstance.StateEnum
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.WindowEvent
import javax.swing.JButton
import javax.swing.JOptionPane
import javax.swing.JTextField
import kotlin.concurrent.thread

class WorkspaceActionsTest : SignedInViewTest() {
    /**
     * Asks the server directly and blocks on the call, so a check does not rest on what the view
     * shows; it gives null once the team's list no longer holds the id, which the delete test
     * relies on.
     */
    private fun workspace(id: String): Workspace? =
        view.client.workspace.getWorkspaceList("team-acme", null, null, null).get().items.firstOrNull { it.id == id }

    @Test
    fun `the row menu stops a running workspace and starts a stopped one`() {
        val id = "k3x9q2m7"
        view.awaitState(id, "STARTED")
        // The menu's entries follow the state: a running workspace offers Stop and a stopped one
        // offers Start. view.menu returns the entries after clicking the chosen one.
        assertEquals(listOf("Open", "Stop", "Delete"), view.menu(id, "Stop"))
        view.awaitState(id, "STOPPED")
        assertEquals(StateEnum.STOPPED, workspace(id)!!.workspaceInstance.state)
        assertEquals(listOf("Open", "Start", "Delete"), view.menu(id, "Start"))
        view.awaitState(id, "STARTED")
    }

    @Test
    fun `the pin button pins a workspace to the top, then unpins it`() {
        val id = "r4t6y8u0"
        assertEquals("Pin", view.pinButton(id).toolTipText)
        onEdt { view.pinButton(id).doClick() }
        // A pinned row moves ahead of the others; once unpinned, it goes back between p8w2d5n1 and
        // k3x9q2m7.
        TestSupport.waitUntil("pinned to the top") { view.rowIds() == listOf(id, "p8w2d5n1", "k3x9q2m7") }
        assertTrue(workspace(id)!!.pinned)
        assertEquals("Unpin", view.pinButton(id).toolTipText)
        onEdt { view.pinButton(id).doClick() }
        TestSupport.waitUntil("unpinned") { view.rowIds() == listOf("p8w2d5n1", id, "k3x9q2m7") }
        assertFalse(workspace(id)!!.pinned)
    }

    @Test
    fun `delete needs the workspace id typed in the dialog`() {
        // Created through the API so that no seeded workspace is deleted; its name "blog" differs
        // from its generated id.
        val id = view.client.workspace.createWorkspaceFromGitContext(
            WorkspaceCreationFromGitContext().name("blog").teamId("team-acme").clusterId("cluster-local").workspaceClassId("small")
                .gitContext(GitContext().url("https://gitlab.com/alex.k/blog.git").provider("gitlab").owner("alex.k").repository("blog"))
        ).get().id
        TestSupport.waitUntil("the new row") { id in view.rowIds() }
        // Typing the name must leave the workspace in place and typing the id must delete it: the
        // assertion expects it to exist exactly when typed != id, so true for "blog" and false for
        // the id.
        for (typed in listOf("blog", id)) {
            view.menu(id, "Delete")
            val dialog = TestSupport.dialog("Delete Workspace")
            onEdt { TestSupport.components(dialog).filterIsInstance<JTextField>().first { it.isEditable }.text = typed }
            TestSupport.click(dialog, "Delete")
            // The two empty blocks give the Swing thread two turns after the click before the
            // server is asked.
            onEdt { }
            onEdt { }
            assertEquals(typed != id, workspace(id) != null, "after typing $typed")
        }
        TestSupport.waitUntil("the row gone") { id !in view.rowIds() }
    }

    @Test
    fun `clicking a stopped workspace's id starts it, a running one's connects the IDE chosen`() {
        onEdt { view.idLink("p8w2d5n1").doClick() }
        view.awaitState("p8w2d5n1", "STARTED")

        // The IDE chooser belongs to a running workspace, so its state is awaited before the
        // click.
        view.awaitState("k3x9q2m7", "STARTED")
        // printedBy waits until the connection line is printed, from any thread, and returns all
        // the output for the check below.
        val out = printedBy("Gateway SSH connection") {
            onEdt { view.idLink("k3x9q2m7").doClick() }
            val dialog = TestSupport.dialog("Choose an IDE")
            assertEquals(
                listOf("GoLand (2024.1)", "IDEA Ultimate (2024.1)", "PyCharm (2024.1)"),
                onEdt { TestSupport.components(dialog).filterIsInstance<JButton>().map { it.text }.toList() },
            )
            TestSupport.click(dialog, "GoLand (2024.1)")
        }
        assertTrue(
            out.contains(
                "Gateway SSH connection: ssh://k3x9q2m7@pelvolin.test:30000 " +
                    "ide=/home/pelvolin/.cache/JetBrains/RemoteDev/dist/GoLand-2024.1 project=/workspaces/todo-api"
            ), out
        )
    }

    @Test
    fun `connecting ends with no IDE chosen, with the supervisor's error, and never starts what can't start`() {
        val running = workspace("k3x9q2m7")!!
        var closed = false
        // The chooser blocks connectWorkspace, so a separate thread waits for it and closes it as
        // the window's close button would; closed shows that the dialog really appeared.
        thread { TestSupport.dialog("Choose an IDE").let { closed = true; onEdt { it.dispatchEvent(WindowEvent(it, WindowEvent.WINDOW_CLOSING)) } } }
        val out = TestSupport.OutWatch().use { runBlocking { connectWorkspace(true, false, view.client, running, null, null, null) }; it.text }
        assertTrue(closed)
        assertFalse(out.contains("Gateway SSH connection"), out)

        val stopped = workspace("r4t6y8u0")!!
        // On a stopped workspace the same call reports the supervisor's NotFound error in a
        // dialog.
        runBlocking { connectWorkspace(true, false, view.client, stopped, null, null, null) }
        val error = TestSupport.dialog("NotFound")
        assertTrue(TestSupport.components(error).filterIsInstance<JOptionPane>().first().message.toString().contains("r4t6y8u0 is not running"))
        onEdt { error.dispose() }

        // With the first flag false, the stopped workspace stays stopped, as the server confirms.
        runBlocking { connectWorkspace(false, false, view.client, stopped, null, null, null) }
        assertEquals(StateEnum.STOPPED, workspace("r4t6y8u0")!!.workspaceInstance.state)
    }
}
