// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the
// connector extension the host creates the plug-in's view through.
package com.jetbrains.gateway.api

import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

interface GatewayConnector {
    fun createView(lifetime: Lifetime): GatewayConnectorView

    fun getTitle(): String
}

interface GatewayConnectorView {
    val component: JComponent
}
