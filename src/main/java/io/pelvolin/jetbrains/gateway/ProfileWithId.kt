/*
 * Pairs a profile id with its JSON-mapped settings, and treats two profiles as the same when the
 * id, Keycloak URL, realm and base API URL all match.
 */
package io.pelvolin.jetbrains.gateway

import com.fasterxml.jackson.annotation.JsonProperty

data class ProfileWithId(
    val id: String = "",
    val name: String = "",
    val config: ProfileConfig = ProfileConfig(),
    @JsonProperty("ssh_port") val sshPort: String = "30000",
    val user: UserProfile? = null,
    val credentials: Credentials? = null
) {
    /**
     * Built once from the constructor values and left out of equality and hashing.
     */
    val profile: Profile = Profile(name, config, sshPort, user, credentials)

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + config.keycloakUrl.hashCode()
        result = 31 * result + config.keycloakRealm.hashCode()
        result = 31 * result + config.baseApiUrl.hashCode()
        return result
    }

    /**
     * Instances are equal even when name, sshPort, user, credentials or notificationUrl differ,
     * and hashCode uses the same four values, so equal objects always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProfileWithId

        if (id != other.id) return false
        if (config.keycloakUrl != other.config.keycloakUrl) return false
        if (config.keycloakRealm != other.config.keycloakRealm) return false
        if (config.baseApiUrl != other.config.baseApiUrl) return false

        return true
    }
}
