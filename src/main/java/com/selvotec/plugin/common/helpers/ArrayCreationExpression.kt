/*
 * Extension functions that read PHP array literals from the PSI tree. They pick out plain array
 * values or `key => value` entries and turn literals into strings through a StringValueResolver,
 * which defaults to deepStringValueResolver, keeping the source element where it is needed later.
 * The overloads that take a mutable dependencies set also add each resolved value's dependencies
 * to that set. Other helpers find the array a file returns, build dotted paths for nested keys,
 * and fetch the default array of a field on the one project subclass of a base class, throwing
 * CodeGenerationFailed otherwise.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.PhpNamespace
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.common.stringValues.deepStringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.lorlalin.plugin_pack.files.checkIsWritable

/**
 * Only children of type ARRAY_VALUE are kept, and firstChild unwraps each one to its expression.
 * Entries without a first child are dropped.
 */
fun ArrayCreationExpression.getValues(): List<PsiElement> {
    return PhpPsiUtil.getChildren<PsiElement>(this) {
        it.node.elementType == PhpElementTypes.ARRAY_VALUE
    }.mapNotNull {
        it.firstChild
    }
}

/**
 * Returns null when the array has no ARRAY_VALUE child.
 */
fun ArrayCreationExpression.getFirstValue(): PsiElement? {
    return this.children
        .firstOrNull { it.node.elementType == PhpElementTypes.ARRAY_VALUE }?.firstChild
}

fun ArrayCreationExpression.getStringValues(): List<ArrayValueElement> {
    return getStringValues(deepStringValueResolver)
}

fun ArrayCreationExpression.getStringValues(
    resolver: StringValueResolver
): List<ArrayValueElement> {
    // Values the resolver cannot turn into a string are dropped, so the result can be shorter than
    // getValues().
    return PhpPsiUtil
        .getChildren<PsiElement>(this) { it.node.elementType == PhpElementTypes.ARRAY_VALUE }
        .mapNotNull {
            // The ARRAY_VALUE node, not its first child, is stored as the element of the result.
            it.firstChild.getStringValue(resolver)?.let { valueString -> ArrayValueElement(valueString.value, it) }
        }
}

fun ArrayCreationExpression.getStringValues(
    dependencies: MutableSet<Any>,
    resolver: StringValueResolver = deepStringValueResolver
): Collection<ArrayValueElement> {
    return PhpPsiUtil
        .getChildren<PsiElement>(this) { it.node.elementType == PhpElementTypes.ARRAY_VALUE }
        .mapNotNull {
            it.firstChild.getStringValue(resolver)?.let { valueString ->
                dependencies.addAll(valueString.dependencies)
                ArrayValueElement(valueString.value, it)
            }
        }
}

fun ArrayCreationExpression.getStringKeys(): Collection<ArrayKeyElement> {
    // Non-literal keys, such as constants or concatenations, and empty-string keys are skipped.
    return this.hashElements
        .filter { it.key is StringLiteralExpression && (it.key as StringLiteralExpression).contents.isNotEmpty() }
        .map { ArrayKeyElement((it.key as StringLiteralExpression).contents, it.key as StringLiteralExpression) }
}

fun ArrayCreationExpression.getStringKeyValues(
    stringValueResolver: StringValueResolver = deepStringValueResolver
): Map<String, String> {
    // Non-literal keys, missing values and unresolved values are dropped. toMap keeps the last
    // duplicate, so `['a' => 'x', 'a' => 'y']` gives a → y.
    return this.hashElements.mapNotNull {
        val keyElement = it.key
        if (keyElement !is StringLiteralExpression) return@mapNotNull null

        val value = it.value ?: return@mapNotNull null

        val stringValue = value.getStringValue(stringValueResolver) ?: return@mapNotNull null
        // A resolved string whose value is null also drops the entry.
        stringValue.value?.let { value1 -> keyElement.contents to value1 }
    }.toMap()
}

fun ArrayCreationExpression.getStringKeyValues(
    dependencies: MutableSet<Any>,
    stringValueResolver: StringValueResolver = deepStringValueResolver
): Map<String, String> {
    return this.hashElements.mapNotNull {
        val keyElement = it.key
        if (keyElement !is StringLiteralExpression) return@mapNotNull null

        val value = it.value ?: return@mapNotNull null

        val stringValue = value.getStringValue(stringValueResolver) ?: return@mapNotNull null
        // Dependencies are added as soon as the value resolves, before the pair is built.
        dependencies.addAll(stringValue.dependencies)
        keyElement.contents to stringValue.value
    }.toMap()
}

fun ArrayCreationExpression.getStringKeyValuesWithElements(
    stringValueResolver: StringValueResolver = deepStringValueResolver
): Map<String, ArrayValueElement> {
    return this.hashElements.mapNotNull {

        val keyElement = it.key
        if (keyElement !is StringLiteralExpression) return@mapNotNull null

        val valueElement = it.value ?: return@mapNotNull null
        val stringValue = valueElement.getStringValue(stringValueResolver) ?: return@mapNotNull null

        // The value expression itself is stored, whereas getStringValues stores its ARRAY_VALUE
        // wrapper.
        stringValue.value?.let { it1 -> keyElement.contents to ArrayValueElement(it1, valueElement) }
    }.toMap()
}


fun PsiElement.getRecursiveFirstReturningArrayExpression(): ArrayCreationExpression? {
    // findChildOfType searches all descendants, so the first return in tree order wins, even one
    // inside a nested function. The result is non-null only when that return directly yields an
    // array literal.
    val pr = PsiTreeUtil.findChildOfType(this, PhpReturn::class.java) ?: return null

    return pr.firstPsiChild as? ArrayCreationExpression?
}

fun PsiFile.getFirstReturningArrayExpression(): ArrayCreationExpression? {
    // Only the top-level statements under the file's first child are scanned. getReturn also looks
    // one level into a namespace body.
    val pr =
        (this.firstChild.children.firstNotNullOfOrNull { getReturn(it) }
            ?: return null)

    return pr.firstPsiChild as? ArrayCreationExpression?
}

/**
 * Handles a bare `return` and a return placed directly in the first GroupStatement of a namespace.
 * Deeper returns are not found.
 */
private fun getReturn(element: PsiElement): PhpReturn? {
    if (element is PhpReturn) return element
    if (element is PhpNamespace) {
        return element.children
            .filterIsInstance<GroupStatement>()
            .firstOrNull()
            ?.children
            ?.firstNotNullOfOrNull { it as? PhpReturn }
    }

    return null
}

fun StringLiteralExpression.getLocalArrayFullKeyValue(): String? {
    // Two steps up reach the hash element that owns the key. Returns null when this literal is a
    // value rather than a key.
    val parent = this.parent?.parent ?: return null

    if (parent is ArrayHashElement) {
        if (parent.key == this) {
            return getLocalKey(parent, this.contents)
        }
    }

    return null
}

private fun getLocalKey(arrayHash: ArrayHashElement, startKey: String): String? {
    // includeMyself is false and the stop condition never fires, so every enclosing hash element
    // up to the root is collected, innermost first.
    val keys = PsiTreeUtil.collectParents(arrayHash, ArrayHashElement::class.java, false) { false }
        .map { it.key as? StringLiteralExpression }

    // Any enclosing non-literal key makes the full path unknown, so null is returned.
    if (keys.any { it == null }) {
        return null
    }

    if (keys.isEmpty()) return startKey

    // Reversing puts the outermost key first. For 'host' in `['db' => ['host' => 'x']]`, keys is
    // ['db'] and the result is "db.host".
    return keys.reversed().joinToString(".") { it?.contents ?: "" } + '.' + startKey
}


fun findOneBaseClassFieldArrayCreation(
    settings: LaravelIdeaSettings,
    classTitle: String,
    baseClass: String,
    fieldName: String,
    errorTitle:String = ""
): ArrayCreationExpression {
    // The trailing backslash stops classes in a sibling namespace that merely shares the text
    // prefix from matching.
    val prefix = settings.appNamespaceFqn + "\\"
    val kernelClasses =
        settings.phpIndex.getAllSubPhpClasses(baseClass)
        .filter { it.fqn.startsWith(prefix) }

    // Exactly one matching subclass is required. Zero or several both abort generation.
    if (kernelClasses.isEmpty()) throw CodeGenerationFailed(
        "There is no $classTitle classes in the project",
        errorTitle
    )

    if (kernelClasses.size > 1) throw CodeGenerationFailed(
        "There are more than 1 $classTitle classes in the project",
        errorTitle
    )

    val kernelClass = kernelClasses.first()

    kernelClass.containingFile?.let { it.checkIsWritable() }

    // Only fields declared in the class itself are searched.
    val field = kernelClass.findOwnFieldByName(fieldName, false) ?: throw CodeGenerationFailed(
        "There is no '$fieldName' field in $classTitle class",
        errorTitle
    )

    // The field's default value must be an array literal. Any other initializer, or none, fails.
    return field.defaultValue as? ArrayCreationExpression ?: throw CodeGenerationFailed(
        "'$fieldName' field in $classTitle class has strange format",
        errorTitle
    )
}
