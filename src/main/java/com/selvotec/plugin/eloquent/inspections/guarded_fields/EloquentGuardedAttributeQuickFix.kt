/*
 * Quick fix that finds the model class by FQN in the PHP index and inserts the attribute into its
 * fillable list. That list is found or created from both the fillable property name and the
 * fillable attribute FQN.
 */
package com.selvotec.plugin.eloquent.inspections.guarded_fields

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.eloquent.EloquentSpecificAttributes
import com.selvotec.plugin.eloquent.attributes.EloquentAttributedPropertyHelper

/** Adds the attribute to the $fillable list of the model */
class EloquentGuardedAttributeQuickFix(private val attribute: String, private val modelFqn: Fqn) : PhpQuickFixBase() {
    override fun getName() = "Add '$attribute' to fillable attributes of ${modelFqn.className}"

    override fun getFamilyName() = "Add to fillable attributes"

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // When no class is found for the FQN, the fix does nothing.
        val modelClass = PhpIndex.getInstance(project).getClassByFQNFiltered(modelFqn) ?: return
        // When findOrCreate yields null, the safe call skips the insertion.
        EloquentAttributedPropertyHelper.findOrCreate(modelClass, "fillable", EloquentSpecificAttributes.fillableAttributeFqn)
            ?.insertValue(attribute)
    }
}
