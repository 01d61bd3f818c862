// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the
// application's UI thread is the Swing event thread.
package com.intellij.openapi.application

import java.lang.reflect.InvocationTargetException
import javax.swing.SwingUtilities

class Application internal constructor() {
    fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

    /** Runs on the Swing thread and waits; at once when already on it. */
    fun invokeAndWait(runnable: Runnable) {
        if (SwingUtilities.isEventDispatchThread()) return runnable.run()
        try {
            SwingUtilities.invokeAndWait(runnable)
        } catch (e: InvocationTargetException) {
            throw e.cause ?: e
        }
    }
}

object ApplicationManager {
    private val application = Application()

    fun getApplication(): Application = application
}

fun invokeLater(runnable: () -> Unit) = SwingUtilities.invokeLater { runnable() }
