// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the Kotlin
// UI DSL on plain Swing. A panel is one JPanel whose rows lie one under another; a row's cells are
// children of that JPanel side by side, and a nested panel is one cell holding its own JPanel.
package com.intellij.ui.dsl.builder

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.observable.util.whenItemSelectedFromUi
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.Font
import java.awt.LayoutManager
import java.awt.event.ActionEvent
import java.util.Vector
import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.JSeparator
import javax.swing.JTextPane
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities
import javax.swing.UIManager
import javax.swing.event.HyperlinkEvent
import javax.swing.text.JTextComponent
import javax.swing.text.View
import kotlin.math.max
import kotlin.math.min

sealed interface Align

enum class AlignX : Align { CENTER, RIGHT, FILL }

enum class AlignY : Align { CENTER, FILL }

/**
 * Gaps here are fixed pixel counts. The platform takes its gaps from its spacing settings and
 * scales them for the screen.
 */
enum class RightGap(internal val size: Int) { SMALL(6) }

enum class TopGap(internal val size: Int) { MEDIUM(20) }

enum class BottomGap(internal val size: Int) { SMALL(8), MEDIUM(20) }

/**
 * PARENT_GRID rows of one panel share their column widths; the other rows size their own cells.
 */
enum class RowLayout { INDEPENDENT, PARENT_GRID }

private const val CELL_GAP = 12
private const val ROW_GAP = 6
private const val INDENT = 20
private const val TEXT_FIELD_COLUMNS = 20

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it, null, 0).init() }

class Panel internal constructor(private val component: DialogPanel, private val cell: Cell<*>?, private val indent: Int) {
    private val rows get() = (component.layout as RowsLayout).rows

    fun row(init: Row.() -> Unit): Row = Row(component, indent).also {
        rows += it
        it.init()
    }

    fun rowsRange(init: Panel.() -> Unit): RowsRange {
        val first = rows.size
        init()
        return RowsRange(rows.subList(first, rows.size).toList())
    }

    fun indent(init: Panel.() -> Unit) = Panel(component, cell, indent + INDENT).init()

    fun separator() {
        row { cell(JSeparator()).align(AlignX.FILL) }
    }

    fun align(align: Align): Panel = apply { cell?.align(align) }

    fun resizableColumn(): Panel = apply { cell?.resizableColumn() }

    fun visibleIf(predicate: ComponentPredicate): Panel = apply { predicate.follow { cell?.show(it) } }
}

class RowsRange internal constructor(private val rows: List<Row>) {
    fun visibleIf(predicate: ComponentPredicate): RowsRange = apply { predicate.follow { shown -> rows.forEach { it.show(shown) } } }
}

class Row internal constructor(private val panel: DialogPanel, internal val indent: Int) {
    internal val cells = mutableListOf<Cell<*>>()
    internal var shown = true
    internal var resizable = false
    internal var top = 0
    internal var bottom = 0
    /**
     * Rows start out INDEPENDENT here, so the first cells of different rows do not line up. In the
     * platform's DSL, rows default to LABEL_ALIGNED, which places each row's first cell on the
     * panel's shared grid.
     */
    internal var layout = RowLayout.INDEPENDENT
    private var commentRow: Row? = null

    fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, this).also {
        cells += it
        panel.add(component)
    }

    /** An empty cell holding a column's place. */
    fun cell() {
        cell(JLabel())
    }

    fun label(text: String): Cell<JLabel> = cell(JLabel(text))

    fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

    /** Plain text wrapped at about maxLineLength characters. */
    fun text(text: String, maxLineLength: Int): Cell<JEditorPane> = cell(WrappedText(text, maxLineLength))

    fun comment(text: String): Cell<JEditorPane> = cell(commentPane(text))

    fun browserLink(text: String, url: String): Cell<ActionLink> = cell(ActionLink(text) { BrowserUtil.browse(url) })

    fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text, action))

    fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
        cell(JButton(text).apply { addActionListener { actionListener(it) } })

    fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>> =
        cell(ComboBox(model).apply { if (renderer != null) this.renderer = renderer })

    fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>> =
        comboBox(DefaultComboBoxModel(Vector(items)), renderer)

    fun textField(): Cell<JBTextField> = cell(JBTextField().apply { columns = TEXT_FIELD_COLUMNS })

    fun actionButton(action: AnAction): Cell<ActionButton> =
        cell(ActionButton(action, action.templatePresentation, ActionPlaces.UNKNOWN, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE))

    /** A button opening a popup menu of the given actions. */
    fun actionsButton(vararg actions: AnAction, icon: Icon = AllIcons.Actions.MoreHorizontal): Cell<ActionButton> {
        // The menu items are built once, from each action's template presentation, and run with a
        // fresh event. update() is never called on the actions here, so unlike the platform's
        // popup, no item is hidden, disabled or renamed by its action.
        val menu = JPopupMenu()
        for (action in actions) {
            val presentation = action.templatePresentation
            menu.add(JMenuItem(presentation.text, presentation.icon)).addActionListener { action.actionPerformed(AnActionEvent()) }
        }
        lateinit var button: ActionButton
        val opener = object : AnAction(null, null, icon) {
            override fun actionPerformed(e: AnActionEvent) = menu.show(button, 0, button.height)
        }
        button = ActionButton(opener, opener.templatePresentation, ActionPlaces.UNKNOWN, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
        return cell(button)
    }

    fun panel(init: Panel.() -> Unit): Panel {
        val nested = DialogPanel().apply { isOpaque = false }
        val cell = cell(nested).align(AlignX.FILL)
        return Panel(nested, cell, 0).apply(init)
    }

    fun visibleIf(predicate: ComponentPredicate): Row = apply { predicate.follow(::show) }

    fun resizableRow(): Row = apply { resizable = true }

    fun topGap(topGap: TopGap): Row = apply { top = topGap.size }

    fun bottomGap(bottomGap: BottomGap): Row = apply { bottom = bottomGap.size }

    fun layout(rowLayout: RowLayout): Row = apply { layout = rowLayout }

    /** A comment (HTML; its links open in the browser) on its own line under the row. */
    fun rowComment(comment: String): Row = apply {
        // The comment row is added at the end of the panel's rows at the moment of this call, so
        // it sits right under this row only if no other row has been added since. The platform's
        // rowComment places the comment directly under its row.
        commentRow = Row(panel, indent).also {
            (panel.layout as RowsLayout).rows += it
            it.comment(comment)
            it.show(shown)
        }
    }

    internal fun show(visible: Boolean) {
        shown = visible
        cells.forEach { it.component.isVisible = visible && it.shown }
        commentRow?.show(visible)
        panel.revalidate()
        panel.repaint()
    }
}

class Cell<out T : JComponent> internal constructor(val component: T, private val row: Row) {
    internal var alignX: AlignX? = null
    internal var alignY: AlignY? = null
    internal var resizable = false
    internal var rightGap = CELL_GAP
    internal var shown = true

    fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

    fun align(align: Align): Cell<T> = apply {
        when (align) {
            is AlignX -> alignX = align
            is AlignY -> alignY = align
        }
    }

    fun gap(rightGap: RightGap): Cell<T> = apply { this.rightGap = rightGap.size }

    fun resizableColumn(): Cell<T> = apply { resizable = true }

    fun enabled(isEnabled: Boolean): Cell<T> = apply { component.isEnabled = isEnabled }

    fun enabledIf(predicate: ComponentPredicate): Cell<T> = apply { predicate.follow { component.isEnabled = it } }

    fun bold(): Cell<T> = apply { component.font = component.font.deriveFont(Font.BOLD) }

    internal fun show(visible: Boolean) {
        shown = visible
        component.isVisible = row.shown && visible
    }
}

fun <T : JTextComponent> Cell<T>.text(text: String): Cell<T> = apply { component.text = text }

fun <T, C : JComboBox<T>> Cell<C>.whenItemSelectedFromUi(parentDisposable: Disposable? = null, listener: (T) -> Unit): Cell<C> =
    apply { component.whenItemSelectedFromUi(parentDisposable, listener) }

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun Row.actionButton(action: AnAction): Cell<ActionButton> = actionButton(action)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun Row.actionsButton(vararg actions: AnAction, icon: Icon = AllIcons.Actions.MoreHorizontal): Cell<ActionButton> =
    actionsButton(*actions, icon = icon)

/**
 * Applies the predicate's value now and on every change, on the Swing thread.
 */
internal fun ComponentPredicate.follow(apply: (Boolean) -> Unit) {
    apply(invoke())
    addListener { value ->
        if (SwingUtilities.isEventDispatchThread()) apply(value) else SwingUtilities.invokeLater { apply(value) }
    }
}

private fun commentPane(text: String) = JEditorPane("text/html", "<html>$text</html>").apply {
    isEditable = false
    isOpaque = false
    border = null
    putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true)
    font = UIManager.getFont("Label.font").let { it.deriveFont(it.size2D - 1) }
    foreground = Color.GRAY
    addHyperlinkListener { if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) BrowserUtil.browse(it.description) }
}

private class WrappedText(text: String, private val maxLineLength: Int) : JTextPane() {
    init {
        // A JTextPane starts with plain-text content, so the string is shown as written, tags
        // included. The platform's Row.text treats the text as HTML, with links that can be
        // clicked.
        this.text = text
        isEditable = false
        isFocusable = false
        isOpaque = false
        border = null
        font = UIManager.getFont("Label.font")
    }

    override fun getPreferredSize(): Dimension {
        val width = maxLineLength * getFontMetrics(font).charWidth('0')
        val root = getUI().getRootView(this).apply { setSize(width.toFloat(), 0f) }
        return Dimension(width, root.getPreferredSpan(View.Y_AXIS).toInt() + insets.top + insets.bottom)
    }
}

/**
 * Rows one under another, each row's cells left to right. Extra width goes to the row's resizable
 * columns (or else to its last cell), extra height to the resizable rows. A row is left out while
 * it is hidden or all its cells are.
 */
internal class RowsLayout : LayoutManager {
    val rows = mutableListOf<Row>()

    override fun addLayoutComponent(name: String?, comp: Component?) {}

    override fun removeLayoutComponent(comp: Component?) {}

    override fun minimumLayoutSize(parent: Container): Dimension = preferredLayoutSize(parent)

    override fun preferredLayoutSize(parent: Container): Dimension {
        val shown = shownRows(parent)
        val grid = Grid(shown, parent)
        val insets = parent.insets
        val width = shown.maxOfOrNull { it.indent + widths(it, grid, parent).sum() + gaps(it, parent) } ?: 0
        return Dimension(width + insets.left + insets.right, contentHeight(shown, parent) + insets.top + insets.bottom)
    }

    override fun layoutContainer(parent: Container) {
        val insets = parent.insets
        val shown = shownRows(parent)
        val grid = Grid(shown, parent)
        val heights = IntArray(shown.size) { height(shown[it], parent) }
        val extraHeight = parent.height - insets.top - insets.bottom - contentHeight(shown, parent)
        distribute(heights, shown.indices.filter { shown[it].resizable }, extraHeight)
        var y = insets.top
        shown.forEachIndexed { r, row ->
            y += row.top
            val widths = widths(row, grid, parent)
            val resizable = row.cells.indices.filter { if (row.layout == RowLayout.PARENT_GRID) grid.resizable[it] else row.cells[it].resizable }
            val x0 = insets.left + row.indent
            distribute(widths, resizable.ifEmpty { listOf(widths.lastIndex) }, parent.width - insets.right - x0 - widths.sum() - gaps(row, parent))
            var x = x0
            row.cells.forEachIndexed { i, cell ->
                val size = size(cell, parent)
                val w = if (cell.alignX == AlignX.FILL) widths[i] else min(size.width, widths[i])
                val h = if (cell.alignY == AlignY.FILL) heights[r] else min(size.height, heights[r])
                val dx = when (cell.alignX) {
                    AlignX.CENTER -> (widths[i] - w) / 2
                    AlignX.RIGHT -> widths[i] - w
                    else -> 0
                }
                if (cell.component.parent === parent) cell.component.setBounds(x + dx, y + (heights[r] - h) / 2, w, h)
                x += widths[i] + if (i < row.cells.lastIndex && visible(cell, parent)) cell.rightGap else 0
            }
            y += heights[r] + row.bottom + ROW_GAP
        }
    }

    private class Grid(rows: List<Row>, parent: Container) {
        val widths = IntArray(rows.maxOfOrNull { it.cells.size } ?: 0)
        val resizable = BooleanArray(widths.size)

        init {
            rows.filter { it.layout == RowLayout.PARENT_GRID }.forEach { row ->
                row.cells.forEachIndexed { i, cell ->
                    widths[i] = max(widths[i], size(cell, parent).width)
                    resizable[i] = resizable[i] || cell.resizable
                }
            }
        }
    }

    private fun shownRows(parent: Container) =
        rows.filter { row -> row.shown && (row.cells.isEmpty() || row.cells.any { visible(it, parent) }) }

    private fun contentHeight(shown: List<Row>, parent: Container) =
        shown.sumOf { it.top + height(it, parent) + it.bottom } + ROW_GAP * max(0, shown.size - 1)

    private fun widths(row: Row, grid: Grid, parent: Container) = IntArray(row.cells.size) {
        if (row.layout == RowLayout.PARENT_GRID) grid.widths[it] else size(row.cells[it], parent).width
    }

    private fun gaps(row: Row, parent: Container) = row.cells.dropLast(1).sumOf { if (visible(it, parent)) it.rightGap else 0 }

    private fun height(row: Row, parent: Container) = row.cells.maxOfOrNull { size(it, parent).height } ?: 0

    private fun distribute(sizes: IntArray, indices: List<Int>, extra: Int) {
        indices.filter { it >= 0 }.let { chosen -> chosen.forEach { sizes[it] = max(0, sizes[it] + extra / chosen.size) } }
    }

    companion object {
        private fun visible(cell: Cell<*>, parent: Container) = cell.component.parent === parent && cell.component.isVisible

        private fun size(cell: Cell<*>, parent: Container): Dimension =
            if (visible(cell, parent)) cell.component.preferredSize else Dimension()
    }
}
