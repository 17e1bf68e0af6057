/*
 * Generates a middleware class and, when a non-empty name option is given, registers it under that
 * name in the HTTP kernel's alias array. The array is found as a field of the framework's Http
 * Kernel base class; the field is middlewareAliases or routeMiddleware, depending on the framework
 * version. ArrayValueInsertHelper receives two lambdas: one builds and inserts the new entry, and
 * the trailing one rejects an array that already uses the name. Registration runs only after the
 * class code has been generated.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.intellij.psi.tree.TokenSet
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.selvotec.plugin.common.helpers.findOneBaseClassFieldArrayCreation
import com.selvotec.plugin.common.helpers.getStringKeyValues
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.helpers.ArrayValueInsertHelper
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class MiddlewareCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)
    private val errorTitle = "Register middleware error"
    override fun generateCode() {
        fileTemplate.generateClassCode()

        // A missing or empty name skips registration, leaving only the generated class.
        val name = generationClassName.options["createMiddleware.name"] as String? ?: return
        if (name.isEmpty()) return
        ArrayValueInsertHelper(errorTitle, settings.project).insertArrayValue(
            findOneBaseClassFieldArrayCreation(
                settings,
                "Http Kernel",
                "Illuminate\\Foundation\\Http\\Kernel",
                if (settings.frameworkVersion().routeMiddlewareAliasField()) "middlewareAliases"
                else "routeMiddleware",
                errorTitle
            ), {
                val middlewareFqn = generationClassName.getFullClassFqn(settings, generationSettings)
                // Parses a one-element PHP array such as ['auth' => <fqn>::class] and keeps its
                // hash element; a null parse result becomes a generic failure.
                val hashItem = PhpPsiElementFactory.createPhpPsiFromText(
                    settings.project,
                    TokenSet.create(PhpElementTypes.HASH_ARRAY_ELEMENT),
                    "['$name' => $middlewareFqn::class]"
                ) ?: throw CodeGenerationFailed.somethingWentWrong(errorTitle)

                // Adding before the last child puts the entry just ahead of the closing bracket,
                // so it becomes the array's final element.
                it.addBefore(hashItem, it.lastChild)
            }
        ) {
            // Only string keys are compared, so an existing alias with the same name aborts with
            // an error instead of adding a duplicate key.
            if (it.getStringKeyValues().keys.contains(name)) {
                throw CodeGenerationFailed("Middleware name already exists", errorTitle)
            }
            true
        }
    }
}
