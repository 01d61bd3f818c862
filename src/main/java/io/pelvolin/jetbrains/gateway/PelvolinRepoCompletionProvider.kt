package io.pelvolin.jetbrains.gateway

import com.intellij.ui.TextFieldWithAutoCompletionListProvider
import org.Pelvolin.WorkspaceApiClient.models.GitNamespace

/**
 * Completes repository URLs from the very list it is given, which the view fills in place.
 */
class PelvolinRepoCompletionProvider(repos: MutableList<RepoWithNamespace>) :
    TextFieldWithAutoCompletionListProvider<PelvolinRepoCompletionProvider.RepoWithNamespace>(repos) {

    data class RepoWithNamespace(val url: String, val namespace: GitNamespace)

    override fun getLookupString(item: RepoWithNamespace): String = item.url
}
