// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: icons from
// resources, with a blank placeholder where there is none.
package com.intellij.openapi.util

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon
import javax.swing.ImageIcon

object IconLoader {
    /** The image at the resource path, or a blank 16x16 icon when it is missing or unreadable. */
    fun getIcon(path: String, aClass: Class<*>): Icon =
        aClass.getResource(path)?.let { ImageIcon(it) }?.takeIf { it.iconWidth > 0 } ?: BlankIcon()
}

internal class BlankIcon : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}

    override fun getIconWidth() = 16

    override fun getIconHeight() = 16
}
