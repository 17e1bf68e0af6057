/*
 * Guesses route names for a route definition call, from two sources: the URL string and the target
 * controller or action element, both read through the given RouteActionMethod. Each source is
 * turned into lists of name parts, with several alternative lists per source. Every head and tail
 * slice of each list is joined with the configured main delimiter. All results go into one set, so
 * duplicates from the two sources collapse. Both delimiters are read once from the project
 * settings when the object is built.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod

class GuessRouteName(
    private val method: MethodReference,
    private val routeActionMethod: RouteActionMethod
) {
    /**
     * The settings and both delimiters are fixed at construction, so later changes to the settings
     * affect only new instances.
     */
    private val settings: LaravelIdeaSettings = LaravelIdeaSettings.getInstance(method.project)
    private val mainDelimiter: String = settings.routing.guessMainDelimiter
    private val secondaryDelimiter: String = settings.routing.guessSecondaryDelimiter

    fun complete(): MutableSet<String> {
        val suggestions = mutableSetOf<String>()

        // When the URL cannot be resolved to a string, no URL-based names are added and only
        // controller-based names are tried.
        routeActionMethod.getUrl(method)
            ?.getStringValue()
            ?.value
            ?.let { getUrlStringVariants(it) }
            ?.forEach {
                generateSuggestions(it, suggestions)
            }

        routeActionMethod.getTargetElement(method)
            ?.let { parseControllerName(it) }
            ?.let { getControllerStringVariants(it) }
            ?.forEach { generateSuggestions(it, suggestions) }

        return suggestions
    }

    /**
     * Example: parts [a, b, c] give a.b.c, b.c and c from the head loop, then a.b.c, a.b and a
     * from the tail loop, with "." standing for the main delimiter; the set keeps a.b.c once.
     */
    private fun generateSuggestions(parts: List<String>, result: MutableSet<String>) {
        val headUrlParts = parts.toMutableList()
        while (headUrlParts.isNotEmpty()) {
            buildSuggestion(headUrlParts, result)
            headUrlParts.removeAt(0)
        }
        val tailUrlParts = parts.toMutableList()
        while (tailUrlParts.isNotEmpty()) {
            buildSuggestion(tailUrlParts, result)
            tailUrlParts.removeAt(tailUrlParts.size - 1)
        }
    }

    /**
     * The "uses" entry wins when it yields a string; otherwise all array values are cleaned and
     * joined with a literal ".", not with the main delimiter.
     */
    private fun parseControllerName(element: PsiElement): String? {
        if (element is ArrayCreationExpression) {
            val target = element.hashElements.firstOrNull {
                (it.key as? StringLiteralExpression)?.contents == "uses"
            }

            if (target != null) {
                target.value?.specialGetStringValue()?.removeControllerActions()?.let { return it }
            }

            return element.getValues()
                .map { it.specialGetStringValue()?.removeControllerActions() }
                .joinToString(".")
        }

        return element.specialGetStringValue()?.removeControllerActions()
    }

    private fun PsiElement.specialGetStringValue(): String? {
        // For Foo::class only the short class name is kept, so a namespace never reaches the route
        // name.
        if (this is ClassConstantReference && this.name == "class") {
            return this.getStaticStringValue()?.getClassNameFromFqn()
        }

        return this.getStringValue()?.value
    }

    /**
     * Each part containing the secondary delimiter doubles the list. For example, with S as that
     * delimiter, user S profile, show gives a second list with profile S user, show.
     */
    private fun getControllerStringVariants(controller: String): List<List<String>> {
        var result = listOf(controller.split(mainDelimiter).filter { it.isNotEmpty() })

        controller.split(mainDelimiter).forEachIndexed { index, part ->
            if (part.contains(secondaryDelimiter)) {
                val replace = part.split(secondaryDelimiter).reversed().joinToString(secondaryDelimiter)
                result += result.map { list -> list.mapIndexed { ind, it -> if (ind == index) replace else it } }
            }
        }

        return result
    }

    private fun buildSuggestion(parts: List<String>, result: MutableSet<String>) {
        result.add(parts.joinToString(mainDelimiter))
    }

    private fun getUrlStringVariants(url: String): MutableList<List<String>> {
        // Starts as one empty list, so the first segment's alternatives seed the variants.
        var result = mutableListOf(listOf<String>())

        val parts = url.replace("-", secondaryDelimiter)
            .replace("_", secondaryDelimiter)
            .split("/")
            .filter { it.isNotEmpty() }

        val values = parts.mapIndexed { index, part ->
            if (part.startsWith("{") && part.endsWith("}")) {
                return@mapIndexed mutableListOf("")
            } else if (part.contains("{")) {
                val cleared = part.replace(Regex("\\{.*}"), "").trim('-', '_')
                return@mapIndexed mutableListOf(cleared)
            }

            // A plain segment followed by a bare placeholder gets three alternatives: alone, or
            // joined to the placeholder name by either delimiter. For example, users, {user}, edit
            // gives users, users+M+user and users+S+user.
            val nextIndex = parts.getOrNull(index + 1) ?: return@mapIndexed mutableListOf(part)

            if (nextIndex.startsWith("{") && nextIndex.endsWith("}")) {
                val cleared = nextIndex.substring(1, nextIndex.length - 1)
                return@mapIndexed mutableListOf(
                    part,
                    part + mainDelimiter + cleared,
                    part + secondaryDelimiter + cleared
                )
            }

            return@mapIndexed mutableListOf(part)
        }

        // Combine every alternative of each segment with all variants built so far
        values.forEach {
            result = it.flatMap { part ->
                result.map { it + part }
            }.toMutableList()
        }

        // Placeholder segments became empty strings above and are removed here, so users, {user},
        // edit ends as users, edit.
        return result.map { it.filter { it1 -> it1.isNotEmpty() } }.toMutableList()
    }

    private fun String?.removeControllerActions(): String? {
        if (this == null) return null
        // Example with M and S as the delimiters: Admin\UserProfileController@show becomes admin M
        // user S profile M show. Double backslashes are replaced before single ones, so they
        // produce one delimiter.
        return this
            .replace(Regex("Controller$"), "")
            .replace(Regex("Controller@"), mainDelimiter)
            .replace(Regex("Action$"), "")
            .replace(Regex("([a-z0-9])([A-Z])"), "$1" + secondaryDelimiter + "$2")
            .replace("\\\\", mainDelimiter)
            .replace("\\", mainDelimiter)
            .lowercase()
    }
}
