package io.pelvolin.jetbrains.gateway

import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/**
 * The connector Gateway calls (registered in META-INF/plugin.xml): its view is the workspaces view.
 */
class PelvolinConnector : GatewayConnector {
    override fun createView(lifetime: Lifetime): GatewayConnectorView = object : GatewayConnectorView {
        override val component: JComponent = PelvolinWorkspacesView(lifetime).component
    }

    override fun getTitle(): String = "Pelvolin"
}
