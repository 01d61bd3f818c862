// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: there is
// no browser here, so a page is announced and then requested as a browser would, redirects followed.
package com.intellij.ide

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.concurrent.thread

object BrowserUtil {
    private const val MAX_REDIRECTS = 20

    fun browse(url: String) {
        println("BrowserUtil.browse: $url")
        thread(isDaemon = true, name = "BrowserUtil.browse") {
            try {
                // Redirects are followed here rather than by the client, which would send every hop
                // through the first request's proxy (a loopback callback included).
                val client = HttpClient.newHttpClient()
                var uri = URI(url)
                for (hop in 0..MAX_REDIRECTS) {
                    val response = client.send(HttpRequest.newBuilder(uri).GET().build(), HttpResponse.BodyHandlers.discarding())
                    val location = response.headers().firstValue("Location").orElse(null)
                    if (response.statusCode() !in 300..399 || location == null) break
                    uri = uri.resolve(location)
                }
            } catch (e: Exception) {
                // A page that can't be reached is an error page in a browser; nothing more happens.
            }
        }
    }
}
