package io.pelvolin.jetbrains.gateway

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The user's profiles and the active one, kept in one JSON file under the user's home.
 */
object PelvolinProfileManagement {
    private data class ProfilesFile(
        @JsonProperty("active_profile") val activeProfile: String? = null,
        @JsonProperty("profiles") val profiles: Map<String, Profile> = emptyMap(),
    )

    private val file = File(System.getProperty("user.home"), ".pelvolin/gateway-profiles.json")
    private val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    private val listeners = CopyOnWriteArrayList<(Map<String, ProfileWithId>) -> Unit>()
    private var profiles = linkedMapOf<String, ProfileWithId>()
    private var activeProfileId: String? = null

    val activeProfile: ProfileWithId?
        get() = activeProfileId?.let { profiles[it] }

    /**
     * Loads the stored profiles and tells the listeners.
     */
    @Synchronized
    fun initialize() {
        val stored = if (file.isFile) mapper.readValue<ProfilesFile>(file) else ProfilesFile()
        profiles = LinkedHashMap(stored.profiles.mapValues { (id, profile) -> profile.withId(id) })
        activeProfileId = stored.activeProfile
        notifyListeners()
    }

    fun subscribeToProfilesUpdated(listener: (Map<String, ProfileWithId>) -> Unit) {
        listeners.add(listener)
    }

    /**
     * Stores a new profile with the config its dashboard URL gives. Its id is its name, numbered
     * when that is taken.
     */
    @Synchronized
    fun createProfile(name: String, dashboardUrl: String): ProfileWithId {
        val id = generateSequence(1) { it + 1 }.map { if (it == 1) name else "$name-$it" }.first { it !in profiles }
        return ProfileWithId(id, name, configFromDashboardUrl(dashboardUrl)).also { storeProfile(it) }
    }

    @Synchronized
    fun storeProfile(profile: ProfileWithId) {
        profiles[profile.id] = profile
        changed()
    }

    @Synchronized
    fun deleteProfile(id: String) {
        profiles.remove(id)
        if (activeProfileId == id) activeProfileId = null
        changed()
    }

    @Synchronized
    fun setActiveProfile(id: String) {
        if (id !in profiles) return
        activeProfileId = id
        changed()
    }

    /**
     * A dashboard URL `scheme://<domain>` gives the API at `scheme://api.<domain>` and Keycloak at
     * `scheme://id.<domain>`, realm `default`.
     */
    fun configFromDashboardUrl(dashboardUrl: String): ProfileConfig {
        val url = dashboardUrl.trim().trimEnd('/')
        val scheme = if ("://" in url) url.substringBefore("://") else "https"
        val domain = url.substringAfter("://")
        return ProfileConfig(baseApiUrl = "$scheme://api.$domain", keycloakRealm = "default", keycloakUrl = "$scheme://id.$domain")
    }

    /**
     * The dashboard URL of an API URL: the inverse of configFromDashboardUrl.
     */
    fun baseUrlFromApiUrl(apiUrl: String): String = apiUrl.replaceFirst("://api.", "://")

    /**
     * Saves the profiles, then tells the listeners.
     */
    private fun changed() {
        file.parentFile.mkdirs()
        mapper.writerWithDefaultPrettyPrinter()
            .writeValue(file, ProfilesFile(activeProfileId, profiles.mapValues { it.value.profile }))
        notifyListeners()
    }

    private fun notifyListeners() {
        val snapshot = profiles.toMap()
        listeners.forEach { it(snapshot) }
    }
}
