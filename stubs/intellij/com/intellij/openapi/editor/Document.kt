// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the text
// of an editor and its change events.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.DocumentListener

interface Document {
    val text: String

    fun addDocumentListener(listener: DocumentListener)
}
