/*
 * Optional user state read from snake_case JSON, where absent keys stay null.
 */
package io.pelvolin.jetbrains.gateway

import com.fasterxml.jackson.annotation.JsonProperty

data class UserProfile(
    @JsonProperty("most_recent_workspace_id") val mostRecentWorkspaceId: String? = null,
    @JsonProperty("team_id") val teamId: String? = null,
)
