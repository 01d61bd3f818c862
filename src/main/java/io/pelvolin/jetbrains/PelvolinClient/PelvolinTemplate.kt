package io.pelvolin.jetbrains.PelvolinClient

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.awt.Image
import java.awt.MediaTracker
import java.net.URI
import javax.swing.Icon
import javax.swing.ImageIcon

/**
 * An entry of the samples index. Read by a plain ObjectMapper, so it has a no-arg constructor and
 * setters, and ignores the fields it does not use.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PelvolinTemplate(
    var name: String = "",
    var description: String = "",
    var gitUrl: String = "",
    var image: String = "",
    var language: String = "",
) {
    /**
     * The sample's image as a 16x16 icon, loaded once; null when there is no image or it can't be
     * loaded.
     */
    val icon: Icon? by lazy {
        if (image.isBlank()) return@lazy null
        runCatching { ImageIcon(URI.create(image).toURL()) }.getOrNull()
            ?.takeIf { it.imageLoadStatus == MediaTracker.COMPLETE }
            ?.let { ImageIcon(it.image.getScaledInstance(16, 16, Image.SCALE_SMOOTH)) }
    }
}
