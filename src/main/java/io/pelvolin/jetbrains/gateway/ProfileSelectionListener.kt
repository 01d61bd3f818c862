package io.pelvolin.jetbrains.gateway

/**
 * Makes the profile picked in the view's profile combo the active one, then refreshes the view.
 */
class ProfileSelectionListener(private val view: PelvolinWorkspacesView) : (Any?) -> Unit {
    override fun invoke(selected: Any?) {
        PelvolinProfileManagement.setActiveProfile(selected.toString())
        view.refresh()
    }
}
