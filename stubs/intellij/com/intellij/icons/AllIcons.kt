// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the
// platform icons the plug-in names, all blank placeholders.
package com.intellij.icons

import com.intellij.openapi.util.BlankIcon
import javax.swing.Icon

object AllIcons {
    object Actions {
        val Copy: Icon = BlankIcon()
        val Edit: Icon = BlankIcon()
        val Exit: Icon = BlankIcon()
        val MoreHorizontal: Icon = BlankIcon()
        val Refresh: Icon = BlankIcon()
    }

    object General {
        val Add: Icon = BlankIcon()
        val User: Icon = BlankIcon()
    }

    object Nodes {
        val Servlet: Icon = BlankIcon()
    }

    object Toolwindows {
        val Documentation: Icon = BlankIcon()
    }
}
