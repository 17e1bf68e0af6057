/*
 * Offers Eloquent event names in the array initializer of a field named dispatchesEvents. The
 * provider wraps the field's containing class and adds a single DispatchesEventsReference. That
 * reference takes its completions from the Laravel framework version in the settings for the
 * target and does not use the EloquentInfo passed to it. The containing class is resolved before
 * the name check, so a field with no class returns early whatever its name.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Field
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.referenceProviders.references.BaseEloquentModelFullStringReference
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper
import com.selvotec.plugin.extension.settings.laravelSettings

class EloquentDispatchesEventsReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // Only a field's direct initializer qualifies; an array nested inside it has another
        // parent.
        val field = arrayCreation.parent as? Field ?: return
        val modelClass = field.containingClass ?: return
        if (field.name == "dispatchesEvents") {
            result += DispatchesEventsReference(target, PhpClassWrapper(modelClass))
        }
    }

    private class DispatchesEventsReference(target: CompletionTarget, wrapper: EloquentInfoWrapper) : BaseEloquentModelFullStringReference(target, wrapper) {
        override fun getCanonicalText() = "Dispatched event"

        override fun getCompletions(info: EloquentInfo): List<String> {
            // The list depends only on the configured framework version, so every model gets the
            // same event names.
            return target.laravelSettings().frameworkVersion().getEloquentEvents()
        }
    }
}
