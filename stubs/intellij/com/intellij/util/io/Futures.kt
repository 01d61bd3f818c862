// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: awaiting a
// future from a coroutine, handed on to kotlinx.coroutines.
package com.intellij.util.io

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.await as awaitCompletion

suspend fun <T> CompletableFuture<T>.await(): T = awaitCompletion()
