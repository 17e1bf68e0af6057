/*
 * Holds the PSI helpers behind the scope conversion: getScopeMethod finds the candidate method at
 * the caret, and convertScopeMethod rewrites it. The rewrite runs in a fixed order: import the
 * attribute class, derive and check the new name, rename, make the method protected, then insert
 * the attribute before the modifier list. The duplicate-name throw comes after the import, and the
 * early return at the modifier step comes after the rename.
 */
@file:JvmName("ConvertScopeCallToAttributeIntentionActionKt")

package com.selvotec.plugin.eloquent.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.IncorrectOperationException
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpModifier
import com.jetbrains.php.lang.psi.elements.PhpModifierList
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.lorlalin.plugin_pack.strings.fromSnakeToLowerCamelCase

internal fun getScopeMethod(
    project: Project,
    editor: Editor?,
    psiFile: PsiFile?
): Method? {
    ;(editor ?: return null)
    ;(psiFile ?: return null)

    if (
        LaravelIdeaSettings.getInstance(project).disabled()
    ) return null

    val offset = editor.caretModel.offset
    // findElementAt gives the leaf at the caret, and only a leaf whose direct parent is the Method
    // counts, so a caret inside the body or parameter list gives null.
    val current = psiFile.findElementAt(offset)?.parent as? Method ?: return null

    // The test is a case-sensitive prefix match, so a method named just "scope" also qualifies.
    return if (current.name.startsWith("scope")) current else null
}

internal fun convertScopeMethod(
    project: Project,
    method: Method
) {
    val attributeFqn = UseClassInserter(method)
        .insertFqn(EloquentSpecificClasses.eloquentScopeAttributeFqn)

    // For example, scopeActive loses its prefix to give Active, which is then passed through
    // fromSnakeToLowerCamelCase.
    val newMethodName = method.name
        .removePrefix("scope")
        .fromSnakeToLowerCamelCase()

    // Only methods declared in this class are compared against the converted name; invoke turns
    // the exception into a notification.
    if (method.containingClass?.ownMethods?.any { it.name == newMethodName } == true) {
        throw IncorrectOperationException("Method $newMethodName already exists on this class")
    }

    method.name = newMethodName

    // With no modifier list child, the method keeps its new name but gets neither the protected
    // modifier nor the attribute.
    val methodModifierList = getMethodProtectedModifier(method) ?: return

    val attribute =
        PhpPsiElementFactory.createAttributesList(project, attributeFqn)

    // Put the attribute in front of the modifiers, followed by a line break
    attribute
        .let { methodModifierList.addBefore(it, methodModifierList.firstChild) }
        ?.let {
            // The newline is added as the last child of the inserted attribute list, which puts
            // the break between the attribute and the first modifier.
            PhpPsiElementFactory
                .createNewLine(project)
                ?.let { newLine -> it.addAfter(newLine, it.lastChild) }
        }
}

private fun getMethodProtectedModifier(
    method: Method
): PsiElement? {
    val modifierList = method
        .children
        .firstOrNull { it is PhpModifierList }
        ?: return null

    // An already protected list is returned untouched, so its other modifiers stay.
    if (method.modifier.isProtected)
        return modifierList

    val newModifierList = PhpPsiElementFactory.createModifierList(
        method.project,
        PhpModifier.PROTECTED_IMPLEMENTED_DYNAMIC
    )

    // replace swaps in the whole new list, so nothing from the old list carries over, and it
    // returns the element now in the tree, which the caller uses as the anchor for the attribute.
    return modifierList.replace(newModifierList)
}
