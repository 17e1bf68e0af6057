/*
 * Offers three PHPDoc completion entries: routeNamespace, routePrefix and routeUrlPrefix. They
 * appear only when the caret is in a doc comment or doc tag of a file that isRouteFile accepts.
 * addCompletions runs its checks in order and returns without adding anything as soon as one
 * fails.
 */
package com.selvotec.plugin.routing

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocToken
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.lookups.LookupWithTextAddition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.helpers.isRouteFile

class RoutingPhpDocCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(completionParameters: CompletionParameters,
                                processingContext: ProcessingContext,
                                completionResultSet: CompletionResultSet) {

        // originalPosition may be null or a non-doc element, and either case fails the safe cast
        // and ends completion.
        val token = completionParameters.originalPosition as? PhpDocToken ?: return
        if (token.parent !is PhpDocComment && token.parent !is PhpDocTag) {
            return
        }

        val isRoute = token.containingFile?.virtualFile?.isRouteFile() == true
        if (!isRoute) {
            return
        }

        val project = token.project
        val settings = LaravelIdeaSettings.getInstance(project)
        // Only this entry gets a fourth argument: the app namespace from the project settings with
        // \Http\Controllers appended, so a presentableFqn of App gives App\Http\Controllers.
        completionResultSet.addElement(LookupWithTextAddition("routeNamespace", "(\"", "\")", settings.appNamespaceFqn.presentableFqn + "\\Http\\Controllers"))
        completionResultSet.addElement(LookupWithTextAddition("routePrefix", "(\"", "\")"))
        completionResultSet.addElement(LookupWithTextAddition("routeUrlPrefix", "(\"", "\")"))
    }
}
