/*
 * Collects custom Blade directives declared in PHP code by walking each PHP file that
 * CustomMethods.bladeDirectives returns for the project. For each file a fresh visitor records
 * directive, if and bindDirective calls that pass the Blade facade condition, keyed by name, and
 * search merges those maps into one result. Each entry keeps the call's second argument and
 * whether that callback uses its first parameter.
 */
package com.selvotec.plugin.blade.directives

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.BladeFacade
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.psi.visitors.FilteringWalkingVisitor
import com.selvotec.plugin.common.threading.checkProcessCancelled

class BladeCustomDirectivesSearch {

    /**
     * Files that do not resolve to a PhpFile are skipped. When two files declare the same name,
     * the one visited later replaces the earlier entry through putAll.
     */
    fun search(project: Project): Map<String, CustomDirective> {
        val result = mutableMapOf<String, CustomDirective>()
        val psiManager = PsiManager.getInstance(project)
        for (virtualFile in CustomMethods.bladeDirectives.getAllFiles(project)) {
            val file = psiManager.findFile(virtualFile) as? PhpFile ?: continue
            val visitor = BladeDirectiveCallsVisitor()
            file.acceptChildren(visitor)
            result.putAll(visitor.calls)
            checkProcessCancelled()
        }
        return result
    }

    private class BladeDirectiveCallsVisitor: PsiRecursiveElementWalkingVisitor() {
        val calls = mutableMapOf<String, CustomDirective>()

        override fun visitElement(element: PsiElement) {
            if (element is MethodReference) {
                val methodName = element.name
                if (methodName != null) when (methodName) {
                    "directive", "if", "bindDirective" -> {
                        // Both a name and a callback argument are needed; calls with fewer
                        // arguments are left alone and their children are not walked.
                        if (element.parameters.size < 2) return
                        if (!BladeFacade.staticBladeFacadeCondition.accept(MethodReferenceCompletionContext(element))) {
                            return
                        }
                        // A first argument without a resolvable string value ends the check for
                        // this call.
                        val name = element.parameters[0].getStringValue() ?: return
                        val lambdaParameter = element.parameters[1]
                        val hasParameter = hasParameter(lambdaParameter)

                        // Blade::if also defines the else/unless/end variants of the directive
                        if (methodName == "if") {
                            this.calls[name.value] = CustomDirective(lambdaParameter, hasParameter)
                            this.calls["else$name"] = CustomDirective(lambdaParameter, hasParameter)
                            this.calls["unless$name"] = CustomDirective(lambdaParameter, hasParameter)
                            this.calls["end$name"] = CustomDirective(lambdaParameter, false)
                        } else {
                            this.calls[name.value] = CustomDirective(lambdaParameter, hasParameter)
                        }


                        // Returning without calling super keeps the walk out of the matched call,
                        // so directives nested inside its arguments are not collected.
                        return
                    }
                }
            }

            super.visitElement(element)
        }

        /**
         * True only when the argument is a PHP expression whose first child is a function with at
         * least one parameter, and some Variable inside that function has the first parameter's
         * name. For example, function ($x) { return $x; } gives true, while function ($x) { return
         * 1; } gives false.
         */
        private fun hasParameter(element: PsiElement): Boolean {
            if (element !is PhpExpression) return false
            val function = element.firstPsiChild as? Function ?: return false
            if (function.parameters.isEmpty()) {
                return false
            }

            val name = function.parameters[0].name
            var result = false
            function.acceptChildren(FilteringWalkingVisitor(Variable::class.java) {
                if (it.name == name) {
                    result = true
                    return@FilteringWalkingVisitor false
                }

                true
            })

            return result
        }
    }
}
