// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: predicates
// over components that the UI DSL's visibleIf/enabledIf follow.
package com.intellij.ui.layout

import javax.swing.JComboBox
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/**
 * A condition read through invoke(); addListener is told the new value whenever it may have changed.
 */
abstract class ComponentPredicate : () -> Boolean {
    abstract fun addListener(listener: (Boolean) -> Unit)
}

operator fun ComponentPredicate.not(): ComponentPredicate {
    val predicate = this
    return object : ComponentPredicate() {
        override fun invoke() = !predicate()
        override fun addListener(listener: (Boolean) -> Unit) = predicate.addListener { listener(!it) }
    }
}

infix fun ComponentPredicate.and(other: ComponentPredicate): ComponentPredicate {
    val predicate = this
    return object : ComponentPredicate() {
        override fun invoke() = predicate() && other()
        override fun addListener(listener: (Boolean) -> Unit) {
            predicate.addListener { listener(invoke()) }
            other.addListener { listener(invoke()) }
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> JComboBox<T>.selectedValueMatches(predicate: (T?) -> Boolean): ComponentPredicate {
    val comboBox = this
    return object : ComponentPredicate() {
        override fun invoke() = predicate(comboBox.selectedItem as T?)
        override fun addListener(listener: (Boolean) -> Unit) = comboBox.addActionListener { listener(invoke()) }
    }
}

fun JTextComponent.enteredTextSatisfies(predicate: (String) -> Boolean): ComponentPredicate {
    val textComponent = this
    return object : ComponentPredicate() {
        override fun invoke() = predicate(textComponent.text)
        override fun addListener(listener: (Boolean) -> Unit) = textComponent.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = listener(invoke())
            override fun removeUpdate(e: DocumentEvent) = listener(invoke())
            override fun changedUpdate(e: DocumentEvent) = listener(invoke())
        })
    }
}
