/*
 * Rewrites every recorded usage of a view name to a new name. getElements takes the usages from
 * ViewUsages. renameElements renames PHP string literals in place. For Blade directives it
 * rewrites the directive's text, parses it in a throwaway Blade file and swaps the parsed
 * directive in for the old one.
 */
package com.selvotec.plugin.blade.refactoring.rename

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.blade.BladeFileType
import com.jetbrains.php.blade.psi.BladePsiDirective
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.fullRename
import com.selvotec.plugin.views.usages.ViewUsages

class ViewReferencesRenameProvider(
    private val project: Project,
    private val oldViewName: String,
    private val newViewName: String,
) : ElementsRenameProvider<PsiElement> {
    override fun getElements(): List<PsiElement> {
        return ViewUsages.getUsageElements(project, oldViewName)
    }

    override fun renameElements(elements: List<PsiElement>) {
        elements.forEach { usageElement ->
            when (usageElement) {
                is StringLiteralExpression -> usageElement.fullRename(newViewName)
                is BladePsiDirective -> {
                    // A directive with no text, or whose rewritten text does not parse into a
                    // directive, is skipped and left as it was.
                    val text = usageElement.text ?: return@forEach
                    val directive = createBladeDirective(getRenamedViewText(text)) ?: return@forEach
                    usageElement.replace(directive)
                }
            }
        }
    }

    override fun getRenameString() = "View calls: '$oldViewName' -> '$newViewName'"

    override fun getNotificationText(elements: List<PsiElement>): String? {
        if (elements.isEmpty()) {
            return null
        }

        return "Updated ${elements.size} view reference(s) from '$oldViewName' to '$newViewName'"
    }

    /**
     * Replaces only the first quoted occurrence of the old name, choosing whichever quote style
     * appears earlier; text that contains neither quoted form comes back unchanged.
     */
    private fun getRenamedViewText(text: String): String {
        val singleQuotedOldValue = "'$oldViewName'"
        val doubleQuotedOldValue = "\"$oldViewName\""
        val singleQuotedIndex = text.indexOf(singleQuotedOldValue)
        val doubleQuotedIndex = text.indexOf(doubleQuotedOldValue)

        return when {
            // For @include("a", ['k' => 'a']) with old name a, the double-quoted match at index 9
            // comes before the single-quoted one, so this branch fails and only "a" is replaced.
            singleQuotedIndex >= 0 && (doubleQuotedIndex !in 0..<singleQuotedIndex) -> {
                text.replaceFirst(singleQuotedOldValue, "'$newViewName'")
            }

            doubleQuotedIndex >= 0 -> text.replaceFirst(doubleQuotedOldValue, "\"$newViewName\"")
            else -> text
        }
    }

    private fun createBladeDirective(text: String): BladePsiDirective? {
        // Takes the first directive in the parsed dummy file, or null if the text yields none.
        return PsiTreeUtil.findChildOfType(createDummyFile(text), BladePsiDirective::class.java)
    }

    /**
     * The file exists only to parse the rewritten text; the current time is its modification stamp
     * and it is created with the event system disabled.
     */
    private fun createDummyFile(text: String): PsiFile = PsiFileFactory.getInstance(project)
        .createFileFromText(
            "DUMMY__.blade.php",
            BladeFileType.INSTANCE,
            text,
            System.currentTimeMillis(),
            false,
        )
}
