/*
 * Infers PHP types for auth-related calls so that guard and user objects get concrete classes. For
 * a method reference whose name is in userMethodNames or is "guard", getType emits a deferred
 * signature of the form "#" + key + "user%" + guard or "#" + key + "guard%" + name. complete later
 * splits that signature back apart and resolves it through the guard configuration. Calls to
 * auth() and view() get fixed class types at once. getType returns null whenever the plugin
 * settings are disabled or variable typing is off.
 */
package com.selvotec.plugin.authorization

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.authorization.guards.LaravelAuthGuard
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.capitalize

internal val userMethodNames = setOf(
    "user",
    "onceUsingId",
    "loginUsingId",
    "logoutOtherDevices",
    "getUser",
    "authenticate",
    "getLastAttempted",
)

class RequestUserTypeProvider : PhpTypeProvider4 {
    // Prefixes every signature this provider emits, so complete can strip it off again.
    override fun getKey() = '\u8598'

    override fun getType(element: PsiElement): PhpType? {
        val settings = LaravelIdeaSettings.getInstance(element.project)

        if (settings.disabled()) return null
        if (!settings.phpTypes.variables) return null

        if (element is MethodReference) {
            val name = element.name
            if (name in userMethodNames) {
                // When no guard is named, the part after "%" is empty, and complete then looks up
                // the default guard.
                return LaravelAuthGuard.createFromMethodReference(element)
                    ?.let { PhpType().add("#${key}user%${it.name.orEmpty()}") }
            } else if (name == "guard") {
                // Only a static string first argument yields a signature; any other argument gives
                // no type.
                return element.getParameter(0)
                    ?.let { it.getStaticStringValue() }
                    ?.let { PhpType().add("#${key}guard%${it}") }
            }
        }

        if (element is FunctionReferenceImpl) {
            return when (element.name) {
                "auth" -> PhpType().add("\\Illuminate\\Auth\\SessionGuard")
                "view" -> PhpType().add("\\Illuminate\\View\\View")
                else   -> null
            }
        }

        return null
    }

    // Signatures are resolved only in complete, so this lookup always yields nothing.
    override fun getBySignature(expression: String?, visited: Set<String>?, depth: Int, project: Project?): Nothing? = null

    override fun complete(expression: String, project: Project): PhpType {
        // The string is split on "%" into the kind and the guard name: "#" + key + "guard%admin"
        // becomes ["guard", "admin"], giving typeType "guard" and guardName "admin".
        val (guardName, typeType) = expression
            .removePrefix("#${key}")
            .split("%")
            .let { it.getOrNull(1).nullize() to it.first() }

        if (typeType == "user") {
            return LaravelAuthGuard(guardName)
                .getUserClass(LaravelIdeaSettings.getInstance(project))
                .let { PhpType().add(it) }
        }

        if (typeType == "guard") {
            if (guardName == null) return PhpType.EMPTY
            // Reads auth.guards.<name>.driver. For example, driver "session" selects the method
            // createSessionDriver on any AuthManager class found in the index, and its declared
            // type is used. A missing config value or method gives an empty type.
            return LaravelIdeaSettings.getInstance(project).config
                .getConfigValue("auth.guards.$guardName.driver")
                ?.value
                ?.let {
                    PhpIndex.getInstance(project)
                        .getClassesByFQN("\\Illuminate\\Auth\\AuthManager")
                        .firstNotNullOfOrNull { c ->
                            c.findMethodByName("create${it.capitalize()}Driver")
                        }?.type
                        ?: PhpType.EMPTY
                }
                ?: PhpType.EMPTY
        }

        return PhpType.EMPTY
    }
}
