/*
 * Suggests empty protected boot<Trait> and initialize<Trait> methods when completing inside a
 * trait and the Eloquent-method setting is on. Each is offered only if the trait does not itself
 * declare that exact name.
 */
package com.selvotec.plugin.smartCompletions.eloquent

import com.intellij.codeInsight.completion.CompletionResultSet
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.smartCompletions.SmartClassMethodsCompletion
import com.selvotec.plugin.smartCompletions.lookups.EmptyVoidMethodLookup

object EloquentTraitMethodsCompletion : SmartClassMethodsCompletion {
    override fun addCompletions(
        phpClass: PhpClass,
        baseClasses: List<String>,
        settings: LaravelIdeaSettings,
        set: CompletionResultSet
    ) {
        if (!settings.codeGeneration.suggestEloquentMethods) return

        if (!phpClass.isTrait) return

        // The short name is appended directly, so a trait HasSlug yields bootHasSlug and
        // initializeHasSlug.
        val className = phpClass.name

        if (phpClass.findOwnMethodByName("boot${className}") == null) {
            // Only this lookup passes true as the fourth argument; the initialize lookup uses the
            // constructor default.
            set.addElement(EmptyVoidMethodLookup(settings, "boot${className}", "protected", true))
        }

        if (phpClass.findOwnMethodByName("initialize${className}") == null) {
            set.addElement(EmptyVoidMethodLookup(settings, "initialize${className}", "protected"))
        }
    }
}
