// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: a helper
// over rd-core's Lifetime.
package com.intellij.remoteDev.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs the action when the lifetime ends, or at once if it already has. */
fun Lifetime.onTerminationOrNow(action: () -> Unit) {
    if (!onTerminationIfAlive(action)) action()
}
