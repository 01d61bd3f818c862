/*
 * Shows a modal progress dialog with the given text while a workspace API future completes. start
 * hands the task to the progress manager, which calls run; run blocks until the future finishes,
 * and any error it raises goes to onThrowable.
 */
package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.util.io.await
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.Pelvolin.WorkspaceApiClient.models.Workspace

class ApiCallWithIndicator(private val indicatorText : String, private val apiCall : CompletableFuture<Workspace>) : Task.Modal(null, "", false) {

    override fun run(indicator: ProgressIndicator) {
        indicator.text = indicatorText
        // Blocks until the future completes, so a failed future throws here and reaches
        // onThrowable.
        runBlocking { apiCall.await() }
    }

    override fun onThrowable(error: Throwable) = PelvolinClient.processThrowable(error)

    fun start() = ProgressManager.getInstance().run(this)

}
