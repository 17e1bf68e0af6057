/*
 * Feeds routes into the IDE's symbol search. getNames lists each route as its string form plus a
 * fixed suffix. When the user picks one, getItemsByName strips the suffix, rebuilds the Route and
 * returns one navigation item per declaration file. The suffix ties the two methods together:
 * names lacking it are ignored, so entries from other contributors never resolve here.
 */
package com.selvotec.plugin.routing

import com.intellij.ide.projectView.PresentationData
import com.intellij.navigation.ChooseByNameContributor
import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.NavigatablePsiElement
import com.selvotec.plugin.common.virtualFiles.getFileLocationString
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.twig.completions.references.wrapIfNotEmpty
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.cutFromCenter

import icons.LaravelIcons

class RouteNameGoToSymbolsContributor : ChooseByNameContributor {
    override fun getNames(project: Project, includeNonProjectItems: Boolean): Array<String> {
        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) return emptyArray()

        return settings.routes
            .getAllRoutes(!includeNonProjectItems)
            .map { it.convertToString() + suffix }
            .toTypedArray()
    }

    override fun getItemsByName(
        name: String,
        pattern: String,
        project: Project,
        includeNonProjectItems: Boolean
    ): Array<NavigationItem> {
        if (!name.endsWith(suffix)) return emptyArray()

        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) return emptyArray()

        // A name that does not parse back into a Route yields an empty array rather than an error.
        val route = Route.createFromString(name.removeSuffix(suffix)) ?: return emptyArray()
        return settings.routes
            .getRouteDeclarationFiles(route)
            .map { RouteMethodReferenceWrapper(project, route, it.first) }
            .toTypedArray()
    }

    private class RouteMethodReferenceWrapper(
        private val project: Project,
        private val route: Route,
        private val virtualFile: VirtualFile
    ) : NavigationItem {
        /**
         * Computed once per item from the route name in brackets, the HTTP method, and the URL in
         * quotes after a slash, with the URL passed through cutFromCenter at 70. For example, name
         * users.index, method GET and URL users give [users.index] GET "/users".
         */
        private val cachedName = route
            .name
            .wrapIfNotEmpty("[", "]")
            .addIfNotEmpty(" ") +
                route.httpMethod +
                " \"/" + cutFromCenter(route.url.value, 70) + "\""

        override fun getPresentation(): ItemPresentation {
            return PresentationData(name, locationString, LaravelIcons.route, null)
        }

        /**
         * A getter, so the location is recomputed on every getPresentation call.
         */
        private val locationString: String
            get() = virtualFile.getFileLocationString(project)
        override fun getName() = cachedName

        override fun canNavigate() = true
        override fun canNavigateToSource() = true

        /**
         * Does not use the item's own file. It jumps to the first declaration of the route that is
         * a NavigatablePsiElement, and when there is none nothing happens, although canNavigate
         * reports true.
         */
        override fun navigate(requestFocus: Boolean) {
            LaravelIdeaSettings.getInstance(project).routes
                .getRouteDeclarations(route)
                .filterIsInstance<NavigatablePsiElement>()
                .firstOrNull()
                ?.navigate(requestFocus)
        }
    }

    companion object {
        private const val suffix = " route"
    }
}
