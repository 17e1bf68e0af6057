/*
 * Tests the references built over a validation rule string. The PHP elements are faked with
 * java.lang.reflect.Proxy. Each reference is printed as its class name and the text its range
 * covers in the quoted literal.
 */
package com.selvotec.plugin.validation

import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import host.HostProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

class ValidationRuleReferencesTest {
    /**
     * Returned by the literal's getProject.
     */
    private val project = HostProject("app", "/tmp")

    @Test
    fun `a rule string in a rules array is split into rules and the parameters they point to`() {
        // "rfc,dns" forms a single parameter reference. The model reference and table reference
        // both cover "User", without its namespace, and the column "email" gets field references.
        // max and same get rule references only.
        val text = "required|email:rfc,dns|exists:App\\Models\\User,email|max:255|same:password"

        assertEquals(
            listOf(
                "ValidationRuleReference:required", "ValidationRuleReference:email", "EmailValidationRuleParameterReference:rfc,dns",
                "ValidationRuleReference:exists", "EloquentModelValidationRuleParameterReference:User", "TableNameReference:User",
                "EloquentFieldReference:email", "TableFieldReference:email", "ValidationRuleReference:max", "ValidationRuleReference:same",
            ),
            references(text, arrayRule),
        )
    }

    @Test
    fun `a table without a column gets no field reference, a rule string outside an array gets rule references only`() {
        // With no column after the table, no field references are made.
        assertEquals(
            listOf("ValidationRuleReference:string", "ValidationRuleReference:unique", "EloquentModelValidationRuleParameterReference:users", "TableNameReference:users"),
            references("string|unique:users", arrayRule),
        )
        // Without a key-value element, parameters get no references.
        assertEquals(
            listOf("ValidationRuleReference:nullable", "ValidationRuleReference:exists", "ValidationRuleReference:email"),
            references("nullable|exists:users,id|email:rfc", null),
        )
    }

    /**
     * Stands for the rules entry of an array, with no key or value.
     */
    private val arrayRule = object : KeyValueElement {
        // The proxy answers every call with the default. Unmatched members give false or 0 for
        // primitive return types, because a proxy returning null for a primitive throws.
        override val selfElement: PhpPsiElement = psi(PhpPsiElement::class.java) { null }
        override val key: PhpPsiElement? = null
        override val value: PhpPsiElement? = null
    }

    private fun references(contents: String, kvElement: KeyValueElement?): List<String> {
        val literal = psi(StringLiteralExpression::class.java) {
            // getContents is the text without quotes, while getText and getTextLength include the
            // two quotes. That is why ranges are cut from the quoted text.
            when (it) {
                "getContents" -> contents
                "getText" -> "'$contents'"
                "getTextLength" -> contents.length + 2
                "isSingleQuote" -> true
                "getProject" -> project
                else -> null
            }
        }
        return ValidationCompletionProvider.buildReferences(literal, kvElement, false)
            .map { it.javaClass.simpleName + ":" + it.rangeInElement.substring("'$contents'") }
    }

    /** What the PHP parser would give for the element: only the members the references read. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> psi(type: Class<T>, answer: (String) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
            answer(method.name) ?: if (method.returnType == java.lang.Boolean.TYPE) false else if (method.returnType == Integer.TYPE) 0 else null
        } as T
}
