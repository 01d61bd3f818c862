package io.pelvolin.jetbrains.PelvolinClient

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * An entry of Keycloak's linked-accounts list. Read by a plain ObjectMapper, so it has a no-arg
 * constructor and setters, and ignores the fields it does not use.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AccountProvider(
    var providerAlias: String = "",
    var connected: Boolean = false,
)
