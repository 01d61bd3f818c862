/*
 * Describes a named connection profile with its config, an SSH port (default "30000", read and
 * written as ssh_port), and optional user and credentials; withId builds a ProfileWithId from it.
 */
package io.pelvolin.jetbrains.gateway

import com.fasterxml.jackson.annotation.JsonProperty

data class Profile(
    val name: String,
    val config: ProfileConfig,
    @JsonProperty("ssh_port") val sshPort: String = "30000",
    val user: UserProfile? = null,
    val credentials: Credentials? = null
) {
    fun withId(id: String): ProfileWithId {
        return ProfileWithId(id, name, config, sshPort, user)
    }
}
