/*
 * Suspending wrapper that runs the view's updateTemplates for the given client.
 */
package io.pelvolin.jetbrains.gateway

import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient

internal suspend fun PelvolinWorkspacesView.updateTemplatesTask(client: PelvolinClient) {
    updateTemplates(client)
}
