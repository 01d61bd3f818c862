// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the host
// program. It creates the connector the plug-in's META-INF/plugin.xml registers and shows its view
// in a window; closing the window ends the view's lifetime and the program.
package com.jetbrains.gateway.host

import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import javax.swing.border.EmptyBorder
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess
import org.w3c.dom.Element

object HostMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val connector = Class.forName(connectorClassName()).getDeclaredConstructor().newInstance() as GatewayConnector
        SwingUtilities.invokeLater {
            val lifetime = LifetimeDefinition()
            val view = connector.createView(lifetime)
            JFrame(connector.getTitle()).apply {
                (contentPane as JComponent).border = EmptyBorder(8, 12, 8, 12)
                contentPane.add(view.component)
                defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosing(e: WindowEvent) {
                        lifetime.terminate()
                        dispose()
                        exitProcess(0)
                    }
                })
                setSize(1000, 750)
                setLocationRelativeTo(null)
                isVisible = true
            }
        }
    }

    /** The implementation of the gatewayConnector extension (namespace com.jetbrains) in plugin.xml. */
    private fun connectorClassName(): String {
        val pluginXml = HostMain::class.java.getResourceAsStream("/META-INF/plugin.xml") ?: error("No META-INF/plugin.xml on the classpath")
        val document = pluginXml.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
        val extensions = document.getElementsByTagName("extensions")
        for (i in 0 until extensions.length) {
            val element = extensions.item(i) as Element
            if (element.getAttribute("defaultExtensionNs") != "com.jetbrains") continue
            val connectors = element.getElementsByTagName("gatewayConnector")
            if (connectors.length > 0) return (connectors.item(0) as Element).getAttribute("implementation")
        }
        error("META-INF/plugin.xml registers no gatewayConnector")
    }
}
