// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: there is
// no browser here, so a page is announced and then requested as a browser would, redirects followed.
package com.intellij.ide

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.concurrent.thread

object BrowserUtil {
    fun browse(url: String) {
        println("BrowserUtil.browse: $url")
        thread(isDaemon = true, name = "BrowserUtil.browse") {
            try {
                HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build()
                    .send(HttpRequest.newBuilder(URI(url)).GET().build(), HttpResponse.BodyHandlers.discarding())
            } catch (e: Exception) {
                // A page that can't be reached is an error page in a browser; nothing more happens.
            }
        }
    }
}
