/*
 * Adds console command usages to Find Usages for a PHP class. A provider must recognise the class
 * as a command. The search then scans every project file whose literals contain the command name,
 * checking PHP files directly and the PHP files inside other files when Blade settings exist. A
 * string literal counts only if its text is the command name, or the name followed by arguments,
 * and a console-command signature completion applies to it. Its completion reference element is
 * reported as the usage.
 */
package com.selvotec.plugin.misc.console

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.isReal
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.threading.runReadActionSyncWithResult
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelEnabled
import com.selvotec.plugin.misc.MiscCompletions
import com.selvotec.plugin.misc.console.completions.ConsoleCommandSignatureCompletion

class ConsoleCommandsUsageSearcher : CustomUsageSearcher() {

    override fun processElementUsages(phpClass: PsiElement, processor: Processor<in Usage>, options: FindUsagesOptions) {
        // Any element other than a PhpClass gets no console command usages.
        if (phpClass !is PhpClass) return

        runReadActionSyncWithResult {
            val project = phpClass.project

            // The search ends without results when Laravel support is disabled for the project.
            if (!project.laravelEnabled()) return@runReadActionSyncWithResult

            // Only real classes are searched
            if (!phpClass.isReal()) return@runReadActionSyncWithResult

            val command = ConsoleCommands.createCommandFromClass(phpClass) ?: return@runReadActionSyncWithResult

            // A recognised command can still have a null name, and then there is nothing to search
            // for.
            val commandName = command.name ?: return@runReadActionSyncWithResult

            // The word index narrows the candidate files; each callback returns a Boolean that
            // tells the search whether to go on.
            PsiSearchHelper.getInstance(project).processAllFilesWithWordInLiterals(
                commandName,
                GlobalSearchScope.allScope(project),
            ) { psiFile ->
                val phpFile = psiFile as? PhpFile

                if (phpFile != null) {
                    findAllCommandCalls(phpFile, commandName).forEach {
                        processor.process(UsageInfo2UsageAdapter(UsageInfo(it)))
                    }
                } else {
                    // Non-PHP files are only scanned when a BladeSettings instance exists;
                    // returning true skips the file but keeps the search going.
                    BladeSettings.getInstance(psiFile.project) ?: return@processAllFilesWithWordInLiterals true

                    psiFile.getAllPhpFiles().forEach { phpFileResource ->
                        findAllCommandCalls(phpFileResource, commandName).forEach {
                            processor.process(UsageInfo2UsageAdapter(UsageInfo(it)))
                        }
                    }
                }

                // true keeps the search going over the remaining files.
                true
            }
        }
    }

    private fun findAllCommandCalls(phpFile: PhpFile, commandName: String): List<PsiElement> {
        return PsiTreeUtil.collectElementsOfType(phpFile, StringLiteralExpression::class.java).filter {
            // For "cache:clear", "cache:clear" and "cache:clear --quiet" match, but
            // "cache:clearall" does not, because of the trailing space.
            it.contents == commandName || it.contents.startsWith("$commandName ")
        }.mapNotNull { literal ->
            var context: CompletionContext? = null
            var found = false

            // The literal's text alone is not enough; a signature completion must apply to this
            // position, and the last such context is kept.
            MiscCompletions.completion.processCompletions(literal) { completionContext: CompletionContext, completion: StringCompletion ->
                if (completion is ConsoleCommandSignatureCompletion) {
                    context = completionContext
                    found = true
                }
            }

            // Fall back to the dynamic completions when the base ones gave no match
            if (!found) {
                // The dynamic completions are consulted only when the base completions gave no
                // signature match.
                LaravelIdeaSettings.getInstance(literal.project).dynamicConfig.completion.completion.processCompletions(literal) { completionContext: CompletionContext, completion: StringCompletion ->
                    if (completion is ConsoleCommandSignatureCompletion) {
                        context = completionContext
                    }
                }
            }

            // Literals with no matching completion, or whose context has no reference element, are
            // dropped by mapNotNull.
            context?.referenceElement
        }
    }

}
