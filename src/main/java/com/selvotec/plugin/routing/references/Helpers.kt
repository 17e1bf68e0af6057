/*
 * Builds code-completion entries for controller methods and controller classes, both ranked at
 * priority 10.0.
 */
package com.selvotec.plugin.routing.references

import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.jetbrains.php.PhpPresentationUtil
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.lookups.SimpleLookup
import icons.LaravelIcons

/**
 * The entry text is the prefix plus the method name; the formatted parameter list is shown as tail
 * text only when the method has parameters, so a method with none shows just its name.
 */
fun Method.getControllerActionLookup(prefix: String = ""): LookupElement {
    return PrioritizedLookupElement.withPriority(
        LookupElementBuilder.create(prefix + name)
            .withIcon(LaravelIcons.phpMethod)
            .withTailText(if (parameters.isNotEmpty()) PhpPresentationUtil.formatParameters(null, parameters).toString() else null),
        10.0
    )
}

fun getControllerLookup(className: String): LookupElement {
    return PrioritizedLookupElement.withPriority(
        SimpleLookup(
            lookup = className,
            icon = LaravelIcons.phpClass
        ),
        10.0
    );
}
