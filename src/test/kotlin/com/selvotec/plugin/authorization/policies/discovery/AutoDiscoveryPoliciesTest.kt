/*
 * Checks where AutoDiscoveryPolicies looks for a model's policy class and how the methods read
 * from the index become ability names. Each test makes settings on its own temp folder and either
 * seeds the index or leaves it empty. It then reads the index's asked list to see the order in
 * which candidate policy class names were tried.
 */
package com.selvotec.plugin.authorization.policies.discovery

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.authorization.policies.PolicyNameFormatter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class AutoDiscoveryPoliciesTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `a model's policy is looked for where Laravel discovers it, and its abilities are named in the preferred case`() {
        val settings = EmptyLaravelProject.settings(root = root)
        val policyFile = EmptyLaravelProject.file(root)
        // Each value is a method name and a number joined by a bar. The entry without a bar is
        // dropped, as the methods asserted below show.
        EmptyLaravelProject.index.put(AutoDiscoveryPolicies.INDEX_KEY, "\\App\\Policies\\PostPolicy", policyFile, setOf("viewAny|1", "update|2", "broken"))
        val policies = AutoDiscoveryPolicies(settings)

        val methods = policies.getMethodsForModel("\\App\\Models\\Post")!!

        // The policy folder beside the model is tried first and misses; App\Policies then hits and
        // the search stops.
        assertEquals(listOf("\\App\\Models\\Policies\\PostPolicy", "\\App\\Policies\\PostPolicy"), EmptyLaravelProject.index.asked)
        val formatter = PolicyNameFormatter(settings.authorization)
        // Kebab case is the default, so viewAny is offered as view-any. A number of 1 gives no
        // parameters, 2 gives parameters.
        assertEquals(listOf("view-any" to false, "update" to true), methods.map { it.getCompletionName(formatter) to it.hasParameters })
        settings.authorization.kebabCasePolicies = false
        assertEquals(listOf("viewAny", "update"), methods.map { it.getCompletionName(formatter) })
        // canonize turns both spellings back into camel case.
        assertEquals(listOf("viewAny", "viewAny", "update"), listOf("view-any", "viewAny", "update").map { formatter.canonize(it) })
    }

    @Test
    fun `without a policy every place is tried, the app namespace from the settings included`() {
        val settings = EmptyLaravelProject.settings(root = root)
        settings.changeAppNamespace("Domain")

        // Nothing is seeded, so all three places are tried before null: beside the model's
        // namespace, the app namespace from the settings, and its Models namespace.
        assertNull(AutoDiscoveryPolicies(settings).getMethodsForModel("\\Domain\\Blog\\Comment"))
        assertEquals(
            listOf("\\Domain\\Blog\\Policies\\CommentPolicy", "\\Domain\\Policies\\CommentPolicy", "\\Domain\\Models\\Policies\\CommentPolicy"),
            EmptyLaravelProject.index.asked,
        )
    }
}
