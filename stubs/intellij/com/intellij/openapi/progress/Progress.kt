// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: background
// tasks, here run at once on the calling thread.
package com.intellij.openapi.progress

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

interface ProgressIndicator {
    var text: String?
}

abstract class Task(project: Project?, title: String) {
    abstract fun run(indicator: ProgressIndicator)

    open fun onSuccess() {}

    open fun onThrowable(error: Throwable) = Logger.getInstance(Task::class.java).error(error.stackTraceToString())

    abstract class Modal(project: Project?, title: String, canBeCancelled: Boolean) : Task(project, title)
}

class ProgressManager private constructor() {
    /** Runs the task on the calling thread, then onSuccess(), or onThrowable() with what it threw. */
    fun run(task: Task) {
        val indicator = object : ProgressIndicator {
            override var text: String? = null
        }
        try {
            task.run(indicator)
        } catch (t: Throwable) {
            task.onThrowable(t)
            return
        }
        task.onSuccess()
    }

    companion object {
        private val instance = ProgressManager()

        fun getInstance(): ProgressManager = instance
    }
}
