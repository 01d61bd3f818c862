// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: the IDE
// products and the SSH connection entry. There is no SSH server here, so a connection is printed.
package com.jetbrains.gateway.ssh

import com.intellij.openapi.util.BlankIcon
import javax.swing.Icon

enum class IntelliJPlatformProduct {
    IDEA, IDEA_IC, RIDER, PYCHARM, WEBSTORM, RUBYMINE, PHPSTORM, GOIDE, CLION, RUSTROVER, DATASPELL;

    val icon: Icon = BlankIcon()
}

object GatewaySshConnector {
    /** Prints the connection it would open; the password is never printed. */
    fun connect(host: String, port: Int, user: String, password: String, idePath: String, projectPath: String) {
        println("Gateway SSH connection: ssh://$user@$host:$port ide=$idePath project=$projectPath")
    }
}
