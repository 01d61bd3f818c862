/*
 * Checks the generated API models end to end, by fetching them through a signed-in client from the
 * test server, and alone, with the API client's mapper. Each table case reads a JSON with every
 * field set, writes it back and compares trees, round-trips it for equals and compares
 * toUrlQueryString output. It then drops one key at a time to show each field counts in equals and
 * hashCode. The last test covers the prefixed query form.
 */
package io.pelvolin.jetbrains

import com.fasterxml.jackson.databind.node.ObjectNode
import io.pelvolin.jetbrains.TestSupport.activeProfile
import io.pelvolin.jetbrains.TestSupport.clearProfiles
import io.pelvolin.jetbrains.TestSupport.signedInClient
import io.pelvolin.jetbrains.TestSupport.startServer
import org.Pelvolin.SupervisorApiClient.models.DtoWorkspaceDetailsDTO
import org.Pelvolin.WorkspaceApiClient.ApiClient
import org.Pelvolin.WorkspaceApiClient.models.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** The model files, read and written with the API clients' own mapper. */
class ModelsTest {
    /**
     * Uses the same factory as the generated client, so these reads and writes follow its
     * settings.
     */
    private val mapper = ApiClient.createDefaultObjectMapper()

    @Test
    fun `the models come from the server through the API client`() {
        val server = startServer()
        try {
            clearProfiles()
            val client = signedInClient(activeProfile())
            // Whole-object equality, so a value differing in any field, including one left unset
            // here, fails.
            assertEquals(
                WorkspaceClass().id("gpu-large").name("GPU Large").cpu(8).memory(32).storage(100).gpu(1).gpuResourceName("nvidia.com/gpu").usageMultiplier(6),
                client.workspaceClass.workspaceClasses.get().single { it.id == "gpu-large" },
            )
            // The test server answers this URL, and the assertions below check its reply.
            val info = client.workspace.getGitRepoInfo("https://github.com/alex/ml-notebooks").get()
            assertEquals(listOf(".devcontainer/devcontainer.json", ".devcontainer/gpu/devcontainer.json"), info.devContainerConfigPaths)
            assertEquals(listOf("github", "ml-notebooks"), listOf(info.context.provider, info.suggestedWorkspaceName))
        } finally {
            server.stop()
        }
    }

    private val context = """{"url":"u","provider":"gitlab","owner":"o","repository":"r"}"""
    /**
     * E.g. contextQuery("context") gives
     * context[url]=u&context[provider]=gitlab&context[owner]=o&context[repository]=r. In the
     * cases, values are percent-encoded with %20 for a space and %2B for '+' ("a+b c" becomes
     * a%2Bb%20c), nested objects become key[sub]=v, and unprefixed lists repeat their key.
     */
    private fun contextQuery(key: String) = "$key[url]=u&$key[provider]=gitlab&$key[owner]=o&$key[repository]=r"

    /** Per model: JSON with every field set, and its query string. */
    private val cases = listOf(
        listOf(
            WorkspaceClass::class.java,
            """{"cpu":8,"cpuOverprovisioningFactor":2,"gpu":1,"gpuResourceName":"nvidia.com/gpu","id":"g","memory":32,"memoryOverprovisioningFactor":3,"name":"GPU L","runtimeClass":"rc","storage":100,"usageMultiplier":6}""",
            "cpu=8&cpuOverprovisioningFactor=2&gpu=1&gpuResourceName=nvidia.com%2Fgpu&id=g&memory=32&memoryOverprovisioningFactor=3&name=GPU%20L&runtimeClass=rc&storage=100&usageMultiplier=6",
        ),
        listOf(
            WorkspaceClassCreation::class.java,
            """{"cpu":4,"cpuOverprovisioningFactor":1.5,"gpu":{"count":1},"memory":8,"memoryOverprovisioningFactor":2,"name":"a+b c","runtimeClass":"rc","storage":40,"usageMultiplier":2.5}""",
            "cpu=4&cpuOverprovisioningFactor=1.5&gpu[count]=1&memory=8&memoryOverprovisioningFactor=2&name=a%2Bb%20c&runtimeClass=rc&storage=40&usageMultiplier=2.5",
        ),
        listOf(
            GitRepoInfo::class.java,
            """{"context":$context,"devContainerConfigPaths":["d.json","b/c.json"],"suggestedWorkspaceName":"r"}""",
            "${contextQuery("context")}&devContainerConfigPaths=d.json&devContainerConfigPaths=b%2Fc.json&suggestedWorkspaceName=r",
        ),
        listOf(
            GlobalConfig::class.java,
            """{"applyDefaultQuotaToPersonalTeamsOnly":true,"enabledIdes":["vscode","jetbrains-iu"],"license":{"valid":true},"telemetryEnabled":false,"usersCanCreateOwnedTeams":true,"workspaceSamplesIndexUrl":"http://s","workspaceUnusedTimeoutInSeconds":3600}""",
            "applyDefaultQuotaToPersonalTeamsOnly=true&enabledIdes=vscode&enabledIdes=jetbrains-iu&license[valid]=true&telemetryEnabled=false&usersCanCreateOwnedTeams=true&workspaceSamplesIndexUrl=http%3A%2F%2Fs&workspaceUnusedTimeoutInSeconds=3600",
        ),
        listOf(
            MemberGlobalConfig::class.java,
            """{"enabledIdes":["browser"],"license":{"valid":false},"usersCanCreateOwnedTeams":false,"workspaceSamplesIndexUrl":"s","workspaceUnusedTimeoutInSeconds":60}""",
            "enabledIdes=browser&license[valid]=false&usersCanCreateOwnedTeams=false&workspaceSamplesIndexUrl=s&workspaceUnusedTimeoutInSeconds=60",
        ),
        listOf(
            UserPreferences::class.java,
            """{"colorTheme":"dark","defaultIde":"jetbrains-go","defaultWorkspaceClassId":"small","dotfilesRepositoryUrl":"https://g/d"}""",
            "colorTheme=dark&defaultIde=jetbrains-go&defaultWorkspaceClassId=small&dotfilesRepositoryUrl=https%3A%2F%2Fg%2Fd",
        ),
        listOf(
            WorkspaceUsageWorkspaceInfo::class.java,
            """{"gitContext":$context,"usageMultiplier":1.5,"workspaceId":"ws 1"}""",
            "${contextQuery("gitContext")}&usageMultiplier=1.5&workspaceId=ws%201",
        ),
        listOf(
            DtoWorkspaceDetailsDTO::class.java,
            """{"devContainerRecoveryMode":true,"statusPageUrl":"http://d","user":"p","workspaceFolder":"/w/r","workspaceId":"k3"}""",
            "devContainerRecoveryMode=true&statusPageUrl=http%3A%2F%2Fd&user=p&workspaceFolder=%2Fw%2Fr&workspaceId=k3",
        ),
    )

    @Test
    fun `every field maps to and from its own JSON key, into equals and hashCode, and to its query pair`() {
        // Each case is an untyped list, so its parts arrive as Any and are cast below.
        for ((type, json, query) in cases) {
            type as Class<*>
            val name = type.simpleName
            val model = mapper.readValue(json as String, type)
            // Comparing trees ignores key order and whitespace, but any written key that is
            // missing, extra or changed fails.
            assertEquals(mapper.readTree(json), mapper.readTree(mapper.writeValueAsString(model)), name)
            assertEquals(model, mapper.readValue(mapper.writeValueAsString(model), type), name)
            // Called by reflection because the type is only a Class<*>. The string must match
            // exactly, so key order counts; in these cases it is alphabetical.
            assertEquals(query, type.getMethod("toUrlQueryString").invoke(model), name)
            val full = mapper.readTree(json) as ObjectNode
            for (key in full.fieldNames().asSequence().toList()) {
                // Deep-copied so that full keeps every key for the next round; the removed field
                // falls back to its default.
                val without = mapper.treeToValue(full.deepCopy().apply { remove(key) }, type)
                assertNotEquals(model, without, "$name.$key")
                // Stricter than the hashCode contract: a chance collision would also fail here.
                assertNotEquals(model.hashCode(), without.hashCode(), "$name.$key")
            }
            // A model with nothing set writes an empty query.
            assertEquals("", type.getMethod("toUrlQueryString").invoke(type.getDeclaredConstructor().newInstance()), name)
        }
    }

    @Test
    fun `under a prefix the keys are bracketed, nested models and list items included`() {
        val info = GitRepoInfo().context(GitContext().url("u").owner("o").repository("r").provider("gitlab"))
            .addDevContainerConfigPathsItem("a b").addDevContainerConfigPathsItem("c+d").suggestedWorkspaceName("r")
        // Under a prefix, list items are indexed as [0] and [1] instead of repeating the key, and
        // nested keys nest further, e.g. i[context][url]=u.
        assertEquals(
            "${contextQuery("i[context]")}&i[devContainerConfigPaths][0]=a%20b&i[devContainerConfigPaths][1]=c%2Bd&i[suggestedWorkspaceName]=r",
            info.toUrlQueryString("i"),
        )
    }
}
