/*
 * Builds the named routes that a resource route declaration produces, one for each method name
 * that resourceMethod reports for the call. The processNamesElement, processOnlyElement and
 * processExceptElement methods, together with the public fields, collect the declaration's options
 * and must run before getAllNames reads them. getAllNames then derives a prefixed name for each
 * method, replaces it with any explicit override, filters by only and except, and applies the
 * shallow rule. Finally it asks resourceMethod for a Route for each remaining name.
 */
package com.selvotec.plugin.routing.names

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getStringKeyValuesWithElements
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.stringValues.staticStringValueResolver
import com.selvotec.plugin.routing.models.Url
import com.selvotec.plugin.routing.resourceMethods.ResourceRouteMethod
import com.lorlalin.plugin_pack.strings.singularize

class ResourceRouteNames(private val resourceMethod: ResourceRouteMethod)
{
    /**
     * Maps a method name to an explicitly given route name; entries are used as-is, without any
     * prefix.
     */
    val names: MutableMap<String, RouteNameElement> = mutableMapOf()
    var only: MutableSet<String> = mutableSetOf()
    var except: MutableSet<String> = mutableSetOf()
    var parentName: String? = null
    var shallow: Boolean = false
    var baseRoutePrefix = ""

    fun getAllNames(parameterListOwner: ParameterListOwner, url: String, controllerFqn: String?): Collection<ResourceRouteElement>
    {
        val baseInfo = getBaseResourceInfo(url)

        // With baseRoutePrefix "admin." and url "photos", the prefix is "admin.photos.", so
        // "index" becomes "admin.photos.index"; a parentName "p" gives "admin.p.".
        val routePrefix2 = baseRoutePrefix + (parentName?.let { "$it." } ?: baseInfo.routePrefix)

        val possibleMethodNames = resourceMethod
            .getPossibleMethodNames(parameterListOwner)
            .associateWith { names[it] ?: RouteNameElement(routePrefix2 + it, parameterListOwner) }
            .let {
                // When only is non-empty it whitelists names and except still removes from it;
                // only {index, show} with except {show} keeps just index.
                if (only.isEmpty() && except.isEmpty()) it
                else it.filterKeys { name -> if (only.isNotEmpty()) (name in only && name !in except) else name !in except }
            }.let {
                // Applies to override names too, so an explicit name may also be shortened.
                if (!shallow) it
                else it.mapValues { (name, element) -> if (name in shallowMethods) convertShallowName(element) else element }
            }

        // Methods for which getRoute returns null are dropped.
        return possibleMethodNames.mapNotNull { (methodName, routeNameElement) ->
            resourceMethod.getRoute(methodName, routeNameElement.name, baseInfo.modelParameterName, baseInfo.urlPrefix, controllerFqn)?.let {
                ResourceRouteElement(it, routeNameElement.element)
            }
        }
    }

    fun processNamesElement(namesElement: PsiElement)
    {
        if (namesElement is StringLiteralExpression) {
            // The first string wins; later strings are ignored.
            if (parentName == null) {
                parentName = namesElement.contents
            }
        } else if (namesElement is ArrayCreationExpression) {
            // On a duplicate key the first value is kept.
            namesElement.getStringKeyValuesWithElements(staticStringValueResolver)
                .forEach { (k, v) -> if (k !in names) names[k] = RouteNameElement(v.value, v.element) }
        }
    }

    fun processOnlyElement(onlyElement: PsiElement)
    {
        if (onlyElement is StringLiteralExpression) {
            only.add(onlyElement.contents)
        } else if (onlyElement is ArrayCreationExpression) {
            only.addAll(onlyElement.getStringValues(staticStringValueResolver).map { it.value })
        }
    }

    fun processExceptElement(exceptElement: PsiElement)
    {
        if (exceptElement is StringLiteralExpression) {
            except.add(exceptElement.contents)
        } else if (exceptElement is ArrayCreationExpression) {
            except.addAll(exceptElement.getStringValues(staticStringValueResolver).map { it.value })
        }
    }

    private fun convertShallowName(element: RouteNameElement): RouteNameElement
    {
        val parts = element.name.split('.')
        // A name with no dot has nothing to drop and is returned unchanged.
        if (parts.size < 2) return element
        // Keeps the last two dot segments, so "admin.photos.comments.show" becomes
        // "comments.show".
        return RouteNameElement(parts.takeLast(2).joinToString("."), element.element)
    }

    class ResourceCallInfo(val routePrefix: String, val urlPrefix: Url, val modelParameterName: String)

    companion object
    {
        /**
         * Splits a resource URL into its route prefix, URL prefix and model parameter name.
         */
        fun getBaseResourceInfo(routeUrl: String): ResourceCallInfo
        {
            // Both slash kinds separate segments, and empty segments are discarded.
            val routeUrlParts = routeUrl.split("/", "\\").filter { it.isNotEmpty() }.toTypedArray()
            return if (routeUrlParts.isEmpty()) {
                // An empty URL gives no prefix and the model parameter "id".
                ResourceCallInfo("", Url.EMPTY, "id")
            } else {
                val lastPart = routeUrlParts.last()
                val dotParts = lastPart.split('.')
                val lastWord = dotParts.last()
                val head = routeUrlParts.dropLast(1).joinToString("/")
                // For "photos.comments", every dotted part but the last becomes
                // "part/{singularized part}", giving "photos/{…}" here, while the prefix is
                // "photos.comments." and the parameter is "comments" singularized.
                val middle = dotParts.dropLast(1).joinToString("/") { "$it/{${it.singularize()}}" }
                val url = Url.create(head) + Url.create(middle) + Url.create(lastWord)
                ResourceCallInfo("$lastPart.", url, lastWord.singularize())
            }
        }

        // Only these method names are shortened when shallow is set.
        private val shallowMethods = listOf("show", "edit", "update", "destroy")
    }
}
