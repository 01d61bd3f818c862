// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: things
// that release what they hold when disposed.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()
}

/**
 * Disposes what was added to it, last added first.
 */
class CompositeDisposable : Disposable {
    private val disposables = mutableListOf<Disposable>()

    @Synchronized
    fun add(disposable: Disposable) {
        disposables += disposable
    }

    override fun dispose() {
        val toDispose = synchronized(this) { disposables.reversed().also { disposables.clear() } }
        toDispose.forEach { it.dispose() }
    }
}
