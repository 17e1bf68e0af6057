/*
 * Works out which auth guard a user-style method call refers to by looking at its receiver
 * expression. It then resolves that guard's user class through the settings' guard info. Guard
 * names are taken only from static string arguments, and a null name stands for the default guard.
 */
package com.selvotec.plugin.authorization.guards

import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

private val authFacadeFqn = setOf("\\Auth", "\\Illuminate\\Support\\Facades\\Auth")
private val requestFacadeFqn = setOf("\\Request", "\\Illuminate\\Support\\Facades\\Request")

class LaravelAuthGuard(val name: String? = null) {
    fun getUserClass(settings: LaravelIdeaSettings) = settings.authorization.getGuardsInfo(settings).getUserClass(name)

    companion object {
        // Auth facade receivers mean the default guard. guard('x') and auth('x') receivers take
        // "x" from their own argument. Request facades, request(), variables whose names end in
        // "equest", and receivers typed as a class ending in "Request" take the name from this
        // method's first argument. Any other receiver returns null.
        fun createFromMethodReference(element: MethodReference): LaravelAuthGuard? {
            val child = element.classReference ?: return null

            if (child is ClassReference) {
                val childFqn = child.fqn

                when {
                    childFqn in authFacadeFqn -> return LaravelAuthGuard(null)
                    childFqn in requestFacadeFqn -> {
                        return LaravelAuthGuard(element.getParameter(0)?.let { it.getStaticStringValue() })
                    }
                }

                // Any other class reference does not count as an auth receiver.
                return null
            }

            when {
                (child is MethodReference) && (child.name == "guard") -> {
                    return LaravelAuthGuard(child.getParameter(0)?.let { it.getStaticStringValue() })
                }

                (child is FunctionReferenceImpl) -> {
                    when (child.name) {
                        "auth" -> return LaravelAuthGuard(child.getParameter(0)?.let { it.getStaticStringValue() })

                        "request" -> return LaravelAuthGuard(element.getParameter(0)?.let { it.getStaticStringValue() })
                    }

                    // Other function calls are not treated as guard sources.
                    return null
                }

                (child is Variable) && child.name.endsWith("equest") -> {
                    return LaravelAuthGuard(element.getParameter(0)?.let { it.getStaticStringValue() })
                }

                else -> {
                    // Catches request objects held in expressions other than plain variables,
                    // going by their inferred type.
                    if (child.type.types.any { it.looksLikeARealClassFqn() && it.endsWith("Request") }) {
                        return LaravelAuthGuard(element.getParameter(0)?.let { it.getStaticStringValue() })
                    }
                }
            }

            return null
        }
    }
}
