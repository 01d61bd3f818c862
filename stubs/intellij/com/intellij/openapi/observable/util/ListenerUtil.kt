// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: listener
// shortcuts on Swing components.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import java.awt.Component
import java.awt.EventQueue
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.InputEvent
import java.awt.event.ItemEvent
import javax.swing.JComboBox

fun Component.whenFocusGained(parentDisposable: Disposable? = null, listener: (FocusEvent) -> Unit) =
    addFocusListener(object : FocusAdapter() {
        override fun focusGained(e: FocusEvent) = listener(e)
    })

fun Component.whenFocusLost(parentDisposable: Disposable? = null, listener: (FocusEvent) -> Unit) =
    addFocusListener(object : FocusAdapter() {
        override fun focusLost(e: FocusEvent) = listener(e)
    })

/**
 * Called with the item the user selects in the combo box (mouse or key input, popup open or the
 * box focused); selections made by code, including those the listener itself causes, are not told.
 */
@Suppress("UNCHECKED_CAST")
fun <T> JComboBox<T>.whenItemSelectedFromUi(parentDisposable: Disposable? = null, listener: (T) -> Unit) {
    var notifying = false
    addItemListener { event ->
        val byUser = EventQueue.getCurrentEvent() is InputEvent && (isPopupVisible || isFocusOwner)
        if (event.stateChange == ItemEvent.SELECTED && byUser && !notifying) {
            notifying = true
            try {
                listener(event.item as T)
            } finally {
                notifying = false
            }
        }
    }
}
