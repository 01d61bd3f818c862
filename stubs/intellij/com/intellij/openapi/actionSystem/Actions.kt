// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: actions
// with their text, description and icon.
package com.intellij.openapi.actionSystem

import java.awt.Dimension
import javax.swing.Icon

class Presentation internal constructor(internal val text: String?, internal val icon: Icon?)

abstract class AnAction(text: String?, description: String?, icon: Icon?) {
    val templatePresentation = Presentation(text, icon)

    abstract fun actionPerformed(e: AnActionEvent)
}

class AnActionEvent internal constructor()

object ActionPlaces {
    const val UNKNOWN = "unknown"
}

object ActionToolbar {
    val DEFAULT_MINIMUM_BUTTON_SIZE = Dimension(22, 22)
}
