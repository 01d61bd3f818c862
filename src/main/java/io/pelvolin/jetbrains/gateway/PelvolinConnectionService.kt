package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.diagnostic.Logger
import io.pelvolin.jetbrains.PelvolinClient.PelvolinClient
import io.pelvolin.jetbrains.auth.PelvolinAuthService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Application service holding one client per profile. A new client signs in and initializes in
 * the background; while preventLogin is set, no new client (and so no new sign-in) is made.
 */
class PelvolinConnectionService {
    private val clients = HashMap<ProfileWithId, PelvolinClient>()

    @Volatile
    var preventLogin = false

    @Synchronized
    fun obtainClient(profile: ProfileWithId?): PelvolinClient? {
        if (profile == null) return null
        clients[profile]?.let { return it }
        if (preventLogin) return null
        val client = PelvolinClient(profile)
        clients[profile] = client
        client.authThread = GlobalScope.launch(Dispatchers.IO) {
            try {
                PelvolinAuthService.getAccessToken(profile)
            } catch (e: Throwable) {
                Logger.getInstance(PelvolinConnectionService::class.java).warn("Pelvolin: sign-in failed\ncause : $e")
                removeClient(profile)
                preventLogin = true
                return@launch
            }
            client.init()
        }
        return client
    }

    @Synchronized
    fun removeClient(profile: ProfileWithId?) {
        clients.remove(profile)
    }
}
