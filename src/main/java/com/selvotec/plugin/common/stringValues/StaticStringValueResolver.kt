/*
 * Turns a PHP expression into a string known without running the code. It recurses through
 * literals, concatenations, parentheses, assignments, magic constants, variables (via their last
 * assigned value), integer literals, `::class` references and the calls listed in
 * `stringFunctions`. Each step adds one to `depth`, and past 12 the result is null. Dependencies
 * from every resolved part are merged into the result. Any part that cannot be resolved makes the
 * whole expression resolve to null.
 */
package com.selvotec.plugin.common.stringValues

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.AssignmentExpression
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.helpers.findLastAssignedValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.getDirName
import java.util.LinkedList

@Suppress("UNUSED_PARAMETER")
open class StaticStringValueResolver : StringValueResolver() {
    override fun recursiveGet(psiElement: PsiElement?, depth: Int): StringValue? {
        // depth limit guards against endless resolution chains
        if (psiElement == null || depth > 12) return null

        if (psiElement is StringLiteralExpression) {
            // A double-quoted literal with child elements holds interpolation, so it is rebuilt
            // piece by piece. Single-quoted or plain literals use their contents as they are.
            if (!psiElement.isSingleQuote && psiElement.children.isNotEmpty()) {
                return processInterpolatedString(psiElement, depth)
            }

            return StringValue(psiElement.contents)
        } else if (psiElement is ConcatenationExpression) {
            val left = recursiveGet(psiElement.leftOperand, depth + 1)
            val right = recursiveGet(psiElement.rightOperand, depth + 1)

            // No partial string is produced: one unknown side makes the whole concatenation
            // unknown.
            if (left == null || right == null) {
                return null
            }

            // For example, 'a' . 'b' gives "ab", carrying the dependencies of both sides.
            return StringValue(left.value + right.value, left.dependencies + right.dependencies)
        } else if (psiElement is ParenthesizedExpression) {
            return recursiveGet(psiElement.argument, depth + 1)
        } else if (psiElement is AssignmentExpression) {
            return recursiveGet(psiElement.value, depth + 1)
        } else if (psiElement is ConstantReference) {
            // An unmatched name, a missing enclosing method or class, or a null project path all
            // produce null here.
            return when (psiElement.text) {
                "__FILE__" -> LaravelIdeaSettings.getInstance(psiElement.project).getInProjectPath(psiElement.containingFile)
                "__METHOD__" -> PsiTreeUtil.getParentOfType(psiElement, Method::class.java)?.name
                "__CLASS__", "__TRAIT__" -> PsiTreeUtil.getParentOfType(psiElement, PhpClass::class.java)?.presentableFQN
                "__DIR__" -> LaravelIdeaSettings.getInstance(psiElement.project).getInProjectPath(psiElement.containingFile)?.let { getDirName(it) }

                "DIRECTORY_SEPARATOR" -> "/"
                "PHP_EOL" -> "\n"

                "true" -> "true"
                "false" -> "false"
                else -> null
            }?.let { StringValue(it) }
        } else if (psiElement is Variable) {
            // The variable stands for its last assigned value, which costs one depth step.
            return recursiveGet(psiElement.findLastAssignedValue(), depth + 1)
        } else if (psiElement is PhpExpression && psiElement.firstChild?.elementType == PhpTokenTypes.DECIMAL_INTEGER && psiElement.children.size <= 1) {
            return StringValue(psiElement.text)
        } else {
            return processStaticReferences(psiElement, depth)?.let { StringValue(it) }
        }
    }

    /**
     * Walks the literal's children in order. Leaf text, including the quote characters, is kept as
     * it is, and variables are replaced by their resolved value. Any other child, or any
     * unresolved variable, returns null.
     */
    private fun processInterpolatedString(psiElement: StringLiteralExpression, depth: Int): StringValue? {
        var childNode: PsiElement? = psiElement.firstChild
        var res = ""
        val deps = LinkedList<Any>()
        while (childNode != null) {
            // For example, "a$b" with $b = 'x' builds "ax" with its quotes, and the substring
            // below then gives ax.
            res += when (childNode) {
                is LeafPsiElement -> childNode.text
                is Variable -> recursiveGet(childNode.findLastAssignedValue(), depth + 1)?.also { deps.addAll(it.dependencies) }?.value ?: return null
                else -> return null
            }
            childNode = childNode.nextSibling
        }
        // strip the surrounding quotes
        return StringValue(res.substring(1, res.length - 1), deps)
    }

    /**
     * Gives `Foo::class` as the fully qualified name without the leading backslash. Listed
     * function calls are handed to their evaluator together with this resolver, so their arguments
     * follow the same rules and depth. Any other element gives null.
     */
    protected fun processStaticReferences(psiElement: PsiElement?, depth: Int): String? {
        if (psiElement is ClassConstantReference) {
            when (psiElement.name) {
                "class" -> return (psiElement.classReference as? ClassReference)?.fqn?.trimStart('\\')
            }
        } else if (psiElement is FunctionReferenceImpl) {
            return stringFunctions[psiElement.name]?.get(psiElement, this, depth)?.value
        }

        return null
    }
}
