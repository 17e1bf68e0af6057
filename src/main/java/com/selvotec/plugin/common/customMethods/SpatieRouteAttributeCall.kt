/*
 * Collects Spatie route attributes from PHP code as serialized route strings, each paired with the
 * PSI element that declares it, and looks those routes up again through the shared custom-method
 * index. `process` works from the attribute's short name. `Resource` and `ApiResource` go to
 * `processResource`, which expands one attribute into several routes through `ResourceRouteNames`.
 * The HTTP-verb attributes build a single `Route`. Both paths put the enclosing class's
 * `Group`/`Prefix` name and URL prefixes in front of the route, and add `prefix` before every
 * stored key. `getElementByRouteName` does the reverse: it scans index keys, parses them back into
 * routes and re-reads the matching file to recover the declaring element.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getParameterByIndexOrName
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.isTrue
import com.selvotec.plugin.common.stringValues.staticStringValueResolver
import com.selvotec.plugin.extension.settings.dynamic.routing.MatchRouteActionMethod
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import com.selvotec.plugin.extension.settings.dynamic.routing.StandardRouteActionMethod
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.models.RouteDeclaration
import com.selvotec.plugin.routing.models.RouteTarget
import com.selvotec.plugin.routing.models.Url
import com.selvotec.plugin.routing.names.ResourceRouteNames
import com.selvotec.plugin.routing.resourceMethods.ApiResourceMethod
import com.selvotec.plugin.routing.resourceMethods.ResourceRouteMethod
import com.selvotec.plugin.routing.resourceMethods.StandardResourceMethod
import com.lorlalin.plugin_pack.nullize

/**
 * Maps attribute short names to route action methods. Each plain verb uses
 * `StandardRouteActionMethod` with the controller parameter `name` and no target factory, and
 * `Any` maps to the method `*`. `Route` uses `MatchRouteActionMethod` instead.
 */
private val httpRouteMethods: Map<String, RouteActionMethod> = mapOf(
    "Get" to "GET",
    "Post" to "POST",
    "Delete" to "DELETE",
    "Options" to "OPTIONS",
    "Patch" to "PATCH",
    "Any" to "*",
    "Put" to "PUT"
).mapValues { StandardRouteActionMethod.standard(it.value, controllerParameterName = "name", routeTargetFactory = null) } + mapOf(
    "Route" to MatchRouteActionMethod("name"),
)

class SpatieRouteAttributeCall : CustomMethod("routeAttributeName|") {

    fun process(fqn: String, phpAttribute: PhpAttribute, calls: MutableList<Pair<String, PsiElement>>) {
        // For example, `\Spatie\RouteAttributes\Attributes\Get` becomes `Get`. An fqn outside that
        // namespace is left unchanged and so matches no key below.
        val name = fqn.removePrefix(fqnPrefix)
        if (name == "Resource") {
            processResource(phpAttribute, calls)
            return
        }

        if (name == "ApiResource") {
            processResource(phpAttribute, calls, true)
            return
        }

        (httpRouteMethods[name] ?: return).let {
            // The attribute is skipped if its route name is not a static string, or if `nullize`
            // turns it into null.
            val elementName = it.getTargetElement(phpAttribute)?.getStaticStringValue()?.nullize() ?: return

            // A missing or non-static URL becomes an empty URL, not a skip.
            val route = it.getUrl(phpAttribute)?.getStaticStringValue() ?: ""
            val (prefixName, urlPrefix) = getRoutePrefix(phpAttribute)
            // These routes get `RouteTarget.EMPTY`, so no controller target is recorded for them.
            // For example, a class `Group` with `as: "admin."` and `Get(name: "users")` gives the
            // name `admin.users`.
            calls.add(
                prefix + Route(
                    prefixName + elementName,
                    urlPrefix + Url.create(route),
                    it.getHttpMethod(phpAttribute, staticStringValueResolver),
                    RouteTarget.EMPTY
                ).convertToString() to phpAttribute
            )
        }
    }

    fun getFilesForRoute(routeString: String, scope: GlobalSearchScope): Collection<VirtualFile> {
        val index = FileBasedIndex.getInstance()
        // The route string is used as the exact index key, so it must be in the stored form.
        return index.getContainingFiles(CustomMethods.INDEX_KEY, routeString, scope)
    }

    fun getElementByRouteName(project: Project, name: String): RouteDeclaration? {
        val index = FileBasedIndex.getInstance()
        // A prefix match can also hit longer route names, so the parsed name is compared exactly
        // below.
        val routePrefix = prefix + Route.getRouteNameIndexPrefix(name)
        var element: RouteDeclaration? = null
        // Returning `false` from this callback stops the key scan, and returning `true` continues
        // it.
        index.processAllKeys(CustomMethods.INDEX_KEY, {
            if (it.startsWith(routePrefix)) {
                val newRoute = Route.createFromString(it.removePrefix(prefix))
                if (newRoute?.name == name) {
                    val files = index.getContainingFiles(CustomMethods.INDEX_KEY, it, GlobalSearchScope.allScope(project))
                    for (virtualFile in files) {
                        // Files that do not resolve to a `PhpFile` are skipped.
                        val file = PsiManager.getInstance(project).findFile(virtualFile) as? PhpFile ?: continue
                        // The file's custom methods are collected again so the key can be matched
                        // back to its PSI element.
                        val pair =
                            CustomMethods.findAllCustomMethods(file, false).find { pair -> pair.first == it }
                                ?: continue
                        val el = pair.second
                        element = RouteDeclaration(newRoute, el)
                        // Stops at the first file that has the element. The result is carried out
                        // through the captured `element` variable.
                        return@processAllKeys false
                    }
                }
            }
            true
        }, project)

        // Null when no key parses to exactly this name.
        return element
    }

    // Reads route prefixes from the attributes of the enclosing class, and returns empty prefixes
    // when there is none. `Group` supplies a name prefix (`as`, index 2) and a URL prefix
    // (`prefix`, index 0), while `Prefix` supplies only the URL prefix. When several of these
    // attributes are present, the later one overwrites the earlier.
    private fun getRoutePrefix(phpAttribute: PhpAttribute): Pair<String, Url> {
        val phpClass = PsiTreeUtil.getParentOfType(phpAttribute, PhpClass::class.java) ?: return "" to Url.EMPTY
        var routeNamePrefix = ""
        var urlPrefix = Url.EMPTY

        phpClass.attributes.forEach {
            if (it.fqn == "${fqnPrefix}Group") {
                it.getParameterByIndexOrName(2, "as")?.getStaticStringValue()?.let { name ->
                    routeNamePrefix = name
                }

                it.getParameterByIndexOrName(0, "prefix")?.getStaticStringValue()?.let {
                    urlPrefix = Url.create(it)
                }
            } else if (it.fqn == "${fqnPrefix}Prefix") {
                it.getParameterByIndexOrName(0, "prefix")?.getStaticStringValue()?.let {
                    urlPrefix = Url.create(it)
                }
            }
        }

        return routeNamePrefix to urlPrefix
    }

    private fun processResource(
        phpAttribute: PhpAttribute,
        calls: MutableList<Pair<String, PsiElement>>,
        forceApiResource: Boolean = false
    ) {
        // The API method set is chosen either by the `ApiResource` attribute or by a true
        // `apiResource` argument at index 1.
        val routeActionMethod: ResourceRouteMethod = if (forceApiResource) {
            ApiResourceMethod
        } else if (phpAttribute.getParameterByIndexOrName(1, "apiResource").isTrue()) {
            ApiResourceMethod
        } else {
            StandardResourceMethod
        }

        // An attribute with no arguments produces no routes.
        if (phpAttribute.parameters.isEmpty()) {
            return
        }

        val resource =
            phpAttribute.getParameterByIndexOrName(0, "resource")?.getStaticStringValue() ?: return

        val resourceNames = ResourceRouteNames(routeActionMethod)
        // The `except`, `only` and `names` arguments are applied in that order to the generated
        // names.
        phpAttribute.getParameterByIndexOrName(2, "except")?.let {
            resourceNames.processExceptElement(it)
        }
        phpAttribute.getParameterByIndexOrName(3, "only")?.let {
            resourceNames.processOnlyElement(it)
        }
        phpAttribute.getParameterByIndexOrName(4, "names")?.let {
            resourceNames.processNamesElement(it)
        }
        // `shallow` is only ever switched on here, never switched off.
        phpAttribute.getParameterByIndexOrName(6, "shallow")?.let {
            if (it.isTrue()) {
                resourceNames.shallow = true
            }
        }

        val (routeName, routePrefix) = getRoutePrefix(phpAttribute)
        val routeNames = resourceNames.getAllNames(phpAttribute, resource, null)
        // Each generated route keeps its own HTTP method and target, and gets the class-level name
        // and URL prefixes. It is paired with the element that `ResourceRouteNames` reports for
        // it.
        routeNames.forEach {
            val newRoute = Route(
                routeName + it.route.name,
                routePrefix + it.route.url,
                it.route.httpMethod,
                it.route.target
            )
            calls.add(prefix + newRoute.convertToString() to it.element)
        }
    }

    companion object {
        /**
         * The trailing backslash lets short names such as `Group` be appended directly.
         */
        const val fqnPrefix = "\\Spatie\\RouteAttributes\\Attributes\\"
    }
}
