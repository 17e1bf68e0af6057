/*
 * Reports a warning on each call to a function named env in a PHP file. Nothing is reported when
 * the plugin is disabled, when the file has no in-project path, or when its path passes any of
 * three config-file checks; in each of those cases an empty visitor is returned.
 */
package com.selvotec.plugin.extension.inspections

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class LaravelFunctionsInspection : PhpInspection()  {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val project = holder.project
        val settings = LaravelIdeaSettings.getInstance(project)

        if (settings.disabled()) {
            return PhpElementVisitor.EMPTY
        }

        // The later checks all need the relative path, so a file without one is skipped.
        val filePath = settings.getInProjectPath(holder.file) ?: return PhpElementVisitor.EMPTY

        if (settings.config.getConfigFilePrefix(filePath) != null) {
            return PhpElementVisitor.EMPTY
        }

        // The added slash stops a sibling directory, whose name only begins with the config
        // directory name, from matching.
        if (filePath.startsWith(settings.state.configDirectory + "/")) {
            return PhpElementVisitor.EMPTY
        }

        // Heuristic: if the file path contains "/config/", assume it's a config file
        if (filePath.contains("/config/")) {
            return PhpElementVisitor.EMPTY
        }

        return object : PhpElementVisitor() {
            override fun visitPhpFunctionCall(reference: FunctionReference?) {
                // A null reference falls through the safe call, and the name match is exact and
                // case-sensitive.
                if (reference?.name == "env") {
                    holder.registerProblem(
                        reference as PsiElement,
                        "env() function is used outside of config files. It always returns the default value if config is cached.",
                        ProblemHighlightType.WARNING
                    )
                }
            }
        }
    }
}
