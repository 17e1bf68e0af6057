/*
 * Quick fix that appends the bare attribute name to the project's unguarded-field exclusion list,
 * silencing the inspection for that attribute on every model.
 */
package com.selvotec.plugin.eloquent.inspections.guarded_fields

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** Excludes the attribute of every model from the inspection */
class EloquentGuardedAttributeExcludeFix(private val attribute: String) : PhpQuickFixBase() {
    override fun getName() = "Exclude '$attribute' from the inspection"

    override fun getFamilyName() = "Exclude attribute from the inspection"

    /**
     * False because the fix changes settings, not PSI.
     */
    override fun startInWriteAction() = false

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val inspections = LaravelIdeaSettings.getInstance(project).inspections
        // The entry is the plain attribute, unlike the Model::attribute form used by the per-model
        // fix.
        inspections.unguardedFieldExclusionList = inspections.unguardedFieldExclusionList + attribute
    }
}
