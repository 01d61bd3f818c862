// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the
// project handle and the actions that run in any project state.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon

class Project internal constructor()

class ProjectManager private constructor() {
    val defaultProject = Project()

    companion object {
        private val instance = ProjectManager()

        fun getInstance(): ProjectManager = instance
    }
}

abstract class DumbAwareAction(text: String?, description: String?, icon: Icon?) : AnAction(text, description, icon)
