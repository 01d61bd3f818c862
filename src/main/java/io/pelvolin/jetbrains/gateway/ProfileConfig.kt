/*
 * Holds a profile's API, Keycloak and notification endpoints read from snake_case JSON keys, with
 * an empty string for any key that is missing.
 */
package io.pelvolin.jetbrains.gateway

import com.fasterxml.jackson.annotation.JsonProperty

data class ProfileConfig(
    @JsonProperty("base_api_url") val baseApiUrl: String = "",
    @JsonProperty("keycloak_realm") val keycloakRealm: String = "",
    @JsonProperty("keycloak_url") val keycloakUrl: String = "",
    @JsonProperty("notification_url") val notificationUrl: String = ""
)
