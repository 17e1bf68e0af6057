/*
 * Quick fix that renames a flagged fill or create call to its force variant. It does this by
 * renaming the method reference that encloses the problem element, so fill becomes forceFill and
 * create becomes forceCreate.
 */
package com.selvotec.plugin.eloquent.inspections.guarded_fields

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.lorlalin.plugin_pack.strings.capitalize

/** Replaces fill()/create() with forceFill()/forceCreate(), which ignore guarded attributes */
class EloquentGuardedAttributeForceFillQuickFix(private val methodName: String) : PhpQuickFixBase() {
    private val newMethodName = "force" + methodName.capitalize()

    override fun getName() = "Replace '$methodName' with '$newMethodName'"

    override fun getFamilyName() = "Use force method"

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val methodReference = PsiTreeUtil.getParentOfType(descriptor.psiElement, MethodReference::class.java) ?: return
        // Guards against the PSI having changed since the problem was reported. A call with
        // another name is left untouched.
        if (methodReference.name != methodName) return
        methodReference.handleElementRename(newMethodName)
    }
}
