/*
 * Describes one policy method by its class FQN and raw name. It formats the completion label and
 * matches names, and it resolves the method back to a PSI Method through the PHP index.
 */
package com.selvotec.plugin.authorization.policies

import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class PolicyMethod(
    private val policyClassFqn: String,
    private val name: String,
    val hasParameters: Boolean,
) {

    fun getCompletionName(formatter: PolicyNameFormatter): String {
        return formatter.toPreferredFormat(name)
    }

    /**
     * Compares against the raw stored name, not the formatted completion name.
     */
    fun nameEquals(policyMethodName: String): Boolean {
        return name == policyMethodName
    }

    fun getPsiMethod(settings: LaravelIdeaSettings): Method? {
        // Checks each class indexed under the FQN and returns the first method found by name, or
        // null if none has it.
        return settings.phpIndex.getClassesByFQN(policyClassFqn)
            .firstNotNullOfOrNull { it.findMethodByName(name) }
    }
}
