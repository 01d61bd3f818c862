package io.pelvolin.jetbrains.gateway

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Both fields default to null, so either key may be absent from the JSON.
 */
data class Credentials(
    @JsonProperty("access_token")     val accessToken: String? = null,
    @JsonProperty("refresh_token")    val refreshToken: String? = null,
)
