// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the
// welcome screen's colours.
package com.intellij.openapi.wm.impl.welcomeScreen

import java.awt.Color
import javax.swing.UIManager

object WelcomeScreenUIManager {
    fun getMainAssociatedComponentBackground(): Color = UIManager.getColor("Panel.background")
}
