// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: change
// events of an editor document.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

interface DocumentListener {
    fun documentChanged(event: DocumentEvent)
}

/** A change of the document; it holds the new text. */
class DocumentEvent(val document: Document)
