package io.pelvolin.jetbrains.gateway

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import java.time.Instant
import java.util.Base64

/**
 * Both fields default to null, so either key may be absent from the JSON.
 */
data class Credentials(
    @JsonProperty("access_token")     val accessToken: String? = null,
    @JsonProperty("refresh_token")    val refreshToken: String? = null,
) {
    /**
     * The access token is a JWT: it is valid while the `exp` of its payload is in the future.
     */
    @JsonIgnore
    fun isAccessTokenValid(): Boolean {
        val payload = accessToken?.split(".")?.getOrNull(1) ?: return false
        val exp = ObjectMapper().readTree(Base64.getUrlDecoder().decode(payload))["exp"]?.asLong() ?: return false
        return exp > Instant.now().epochSecond
    }
}
