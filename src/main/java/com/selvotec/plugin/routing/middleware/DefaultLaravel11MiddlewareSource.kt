/*
 * Supplies a fixed table of framework middleware aliases mapped to the class FQNs that implement
 * them, plus the group names web and api. Resolution looks up the alias's classes in the PHP
 * index, so targets appear only when the project has those classes indexed.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.helpers.getAnyByFQNFiltered

class DefaultLaravel11MiddlewareSource(private val project: Project) : MiddlewareSource {
    override val middleware: Collection<String> get() {
        // web and api are offered as names but have no entry in aliases, so resolving them returns
        // null.
        return aliases.keys + "web" + "api"
    }

    override fun getMiddlewareSourceElement(name: String, fullName: String): List<PsiElement>? {
        // Only name is used and fullName is ignored, so any parameters after the alias do not
        // affect the lookup.
        val classes = aliases[name] ?: return null
        // Classes the index cannot find are dropped, so throttle yields zero, one or two elements.
        return classes.mapNotNull { PhpIndex.getInstance(project).getAnyByFQNFiltered(it) }
    }

    companion object {
        /**
         * Values are lists because an alias may map to several classes, as throttle does with two.
         */
        private val aliases: Map<String, List<String>> = mapOf(
            "auth" to listOf("Illuminate\\Auth\\Middleware\\Authenticate"),
            "auth.basic" to listOf("Illuminate\\Auth\\Middleware\\AuthenticateWithBasicAuth"),
            "auth.session" to listOf("Illuminate\\Session\\Middleware\\AuthenticateSession"),
            "cache.headers" to listOf("Illuminate\\Http\\Middleware\\SetCacheHeaders"),
            "can" to listOf("Illuminate\\Auth\\Middleware\\Authorize"),
            "guest" to listOf("Illuminate\\Auth\\Middleware\\RedirectIfAuthenticated"),
            "password.confirm" to listOf("Illuminate\\Auth\\Middleware\\RequirePassword"),
            "precognitive" to listOf("Illuminate\\Foundation\\Http\\Middleware\\HandlePrecognitiveRequests"),
            "signed" to listOf("Illuminate\\Routing\\Middleware\\ValidateSignature"),
            "subscribed" to listOf("\\Spark\\Http\\Middleware\\VerifyBillableIsSubscribed"),
            "throttle" to listOf(
                "Illuminate\\Routing\\Middleware\\ThrottleRequests",
                "Illuminate\\Routing\\Middleware\\ThrottleRequestsWithRedis"
            ),
            "verified" to listOf("Illuminate\\Auth\\Middleware\\EnsureEmailIsVerified"),
        )
    }
}
