// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: colours,
// list renderers, combo-box speed search and the auto-completing text field, on plain Swing.
package com.intellij.ui

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.ComboBoxModel
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities
import kotlin.math.max
import kotlin.math.min

open class JBColor(color: Color) : Color(color.rgb) {
    companion object {
        /**
         * JBColor.RED here is one fixed colour for every theme, unlike the platform's JBColor.RED,
         * which has a separate shade for dark themes.
         */
        val RED = JBColor(Color.RED)
    }
}

class SimpleTextAttributes private constructor(internal val foreground: Color?) {
    companion object {
        val GRAY_ATTRIBUTES = SimpleTextAttributes(Color.GRAY)
        internal val REGULAR_ATTRIBUTES = SimpleTextAttributes(null)
    }
}

/**
 * A label renderer filled in by the customizer; an empty label for a null value.
 */
class SimpleListCellRenderer<T> private constructor(private val customizer: (label: JLabel, value: T, index: Int) -> Unit) :
    JLabel(), ListCellRenderer<T> {

    override fun getListCellRendererComponent(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean): Component {
        text = ""
        icon = null
        isOpaque = true
        background = if (selected) list.selectionBackground else list.background
        foreground = if (selected) list.selectionForeground else list.foreground
        if (value != null) customizer(this, value, index)
        return this
    }

    companion object {
        fun <T> create(customizer: (label: JLabel, value: T, index: Int) -> Unit): SimpleListCellRenderer<T> = SimpleListCellRenderer(customizer)
    }
}

/**
 * A renderer built from text fragments, each with its own attributes.
 */
abstract class ColoredListCellRenderer<T> : JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)), ListCellRenderer<T> {
    protected abstract fun customizeCellRenderer(list: JList<out T>, value: T, index: Int, selected: Boolean, hasFocus: Boolean)

    fun append(fragment: String, attributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES) {
        add(JLabel(fragment).apply { foreground = attributes.foreground ?: this@ColoredListCellRenderer.foreground })
    }

    override fun getListCellRendererComponent(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean): Component {
        removeAll()
        isOpaque = true
        background = if (selected) list.selectionBackground else list.background
        foreground = if (selected) list.selectionForeground else list.foreground
        if (value != null) customizeCellRenderer(list, value, index, selected, hasFocus)
        return this
    }
}

object ComboboxSpeedSearch {
    /**
     * Typing into the focused combo box selects the first item whose text contains what was typed
     * (keys typed within a second of each other add up).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> installSpeedSearch(comboBox: JComboBox<T>, textGetter: (T) -> String) {
        // Unlike the platform's speed search, no popup shows the typed text. Matching here is
        // plain case-insensitive containment, and the typed text starts over after a pause of more
        // than one second. When nothing matches, the method returns -1 and the selection stays as
        // it was.
        comboBox.keySelectionManager = object : JComboBox.KeySelectionManager {
            private var typed = ""
            private var lastKeyTime = 0L

            override fun selectionForKey(aKey: Char, aModel: ComboBoxModel<*>): Int {
                val now = System.currentTimeMillis()
                typed = if (now - lastKeyTime > 1000) "$aKey" else typed + aKey
                lastKeyTime = now
                return (0 until aModel.size).firstOrNull { textGetter(aModel.getElementAt(it) as T).contains(typed, ignoreCase = true) } ?: -1
            }
        }
    }
}

/**
 * Completion items: the variants collection is kept as given and read anew on every lookup.
 */
abstract class TextFieldWithAutoCompletionListProvider<T>(private val variants: Collection<T>?) {
    abstract fun getLookupString(item: T): String

    internal fun lookupStrings(): List<String> = variants.orEmpty().toList().map { getLookupString(it) }
}

/**
 * A text field whose typing opens a popup of the provider's lookup strings containing the typed
 * text; Enter or a click puts the chosen one into the field, Up/Down move, Escape closes.
 */
open class TextFieldWithAutoCompletion<T>(
    project: Project?,
    private val provider: TextFieldWithAutoCompletionListProvider<T>,
    showCompletionHint: Boolean,
    text: String?,
) : JPanel(BorderLayout()) {
    /**
     * project and showCompletionHint are not used here, and the field is a plain JTextField. The
     * platform's component is an editor-based field created for the project, with a completion
     * shortcut hint that showCompletionHint turns on.
     */
    private val textField = JTextField(text)
    private val listeners = CopyOnWriteArrayList<DocumentListener>()
    private val suggestions = JList<String>().apply { isFocusable = false }
    private val suggestionsPane = JScrollPane(suggestions)
    private val popup = JPopupMenu().apply {
        isFocusable = false
        add(suggestionsPane)
    }
    private var chosen: String? = null

    var text: String
        get() = textField.text
        set(value) {
            textField.text = value
        }

    val document: Document = object : Document {
        override val text: String get() = textField.text

        override fun addDocumentListener(listener: DocumentListener) {
            listeners += listener
        }
    }

    init {
        add(textField)
        textField.document.addDocumentListener(object : javax.swing.event.DocumentListener {
            override fun insertUpdate(e: javax.swing.event.DocumentEvent) = changed()
            override fun removeUpdate(e: javax.swing.event.DocumentEvent) = changed()
            override fun changedUpdate(e: javax.swing.event.DocumentEvent) = changed()
        })
        // Focus of the inner field counts as focus of this component.
        textField.addFocusListener(object : FocusListener {
            override fun focusGained(e: FocusEvent) = this@TextFieldWithAutoCompletion.focusListeners.forEach { it.focusGained(e) }

            override fun focusLost(e: FocusEvent) {
                popup.isVisible = false
                this@TextFieldWithAutoCompletion.focusListeners.forEach { it.focusLost(e) }
            }
        })
        textField.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                if (!popup.isVisible) return
                when (e.keyCode) {
                    KeyEvent.VK_DOWN -> suggestions.selectedIndex = min(suggestions.selectedIndex + 1, suggestions.model.size - 1)
                    KeyEvent.VK_UP -> suggestions.selectedIndex = max(suggestions.selectedIndex - 1, 0)
                    KeyEvent.VK_ENTER -> choose()
                    KeyEvent.VK_ESCAPE -> popup.isVisible = false
                    else -> return
                }
                e.consume()
            }
        })
        suggestions.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) = choose()
        })
    }

    private fun changed() {
        val event = DocumentEvent(document)
        listeners.forEach { it.documentChanged(event) }
        if (textField.isFocusOwner) SwingUtilities.invokeLater { showSuggestions() }
    }

    private fun showSuggestions() {
        val typed = textField.text
        val matches = provider.lookupStrings().filter { it.contains(typed, ignoreCase = true) }
        popup.isVisible = false
        if (!textField.isFocusOwner || typed.isBlank() || matches.isEmpty() || typed == chosen) return
        suggestions.setListData(matches.toTypedArray())
        suggestions.selectedIndex = 0
        suggestions.visibleRowCount = min(matches.size, 8)
        suggestionsPane.preferredSize = null
        suggestionsPane.preferredSize = suggestionsPane.preferredSize.let { Dimension(max(textField.width, it.width), it.height) }
        popup.show(textField, 0, textField.height)
    }

    private fun choose() {
        chosen = suggestions.selectedValue
        popup.isVisible = false
        chosen?.let { textField.text = it }
    }
}
