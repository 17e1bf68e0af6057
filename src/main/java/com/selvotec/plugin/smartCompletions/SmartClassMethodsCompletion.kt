/*
 * Contract for contributors adding method completions inside a PHP class body.
 */
package com.selvotec.plugin.smartCompletions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface SmartClassMethodsCompletion {
    fun addCompletions(phpClass: PhpClass, baseClasses: List<String>, settings: LaravelIdeaSettings, set: CompletionResultSet)
}
