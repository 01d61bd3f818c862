/*
 * Loads the plugin's PNG icons from /icons/<name>.png, resolved against this object's class, once,
 * when the object is first used.
 */
package io.pelvolin.jetbrains.icons

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object PelvolinIcons {
    private fun load(name: String): Icon = IconLoader.getIcon("/icons/$name.png", PelvolinIcons::class.java)

    val Starting = load("starting")
    val Running = load("running")
    val Stopped = load("stopped")
    val Failed = load("failed")
    val Pin = load("pin")
    val Open = load("open")
    val Stop = load("stop")
    val Start = load("start")
    val Destroy = load("destroy")
    val Logo4x = load("logo4x")
    val LogoFull = load("logoFull")

    /**
     * The lookup is exact and case-sensitive: "github" finds its icon, while "GitHub" gives null.
     */
    private val providerIcons = listOf("git", "templates", "github", "gitlab", "bitbucket").associateWith { load(it) }

    /**
     * The icon of a context-combo entry ("git", "templates") or of a git provider; null for others.
     */
    fun getProviderIcon(provider: String): Icon? = providerIcons[provider]
}
