/*
 * Quick fix that appends a "model FQN::attribute" entry to the project's unguarded-field exclusion
 * list. This silences the inspection for that attribute on that one model only.
 */
package com.selvotec.plugin.eloquent.inspections.guarded_fields

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** Excludes the attribute of this model class from the inspection ("Model::attribute" in the exclusion list) */
class EloquentGuardedAttributeAndClassExcludeFix(private val attribute: String, private val modelFqn: Fqn) : PhpQuickFixBase() {
    override fun getName() = "Exclude '${modelFqn.className}::$attribute' from the inspection"

    override fun getFamilyName() = "Exclude attribute of the model from the inspection"

    /**
     * Runs outside a write action because it edits plugin settings rather than PSI.
     */
    override fun startInWriteAction() = false

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val inspections = LaravelIdeaSettings.getInstance(project).inspections
        // Appends to the current list and assigns the result back. The entry uses the full FQN,
        // while the displayed name shows only the short class name.
        inspections.unguardedFieldExclusionList = inspections.unguardedFieldExclusionList + "$modelFqn::$attribute"
    }
}
