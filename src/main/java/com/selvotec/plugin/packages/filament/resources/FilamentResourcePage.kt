/*
 * Generates a PHP page class for a resource. Inside a ClassCodePart it adds a static $resource
 * field that names the resource class, and a method that returns one make() call for each
 * configured action. The method's name is chosen by the Filament version. The class text is
 * produced by generateClassCode only after both parts have been added.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.selvotec.plugin.packages.filament.FilamentPackage

class FilamentResourcePage(
    private val filamentPackage: FilamentPackage,
    val name: String,
    val url: String,
    val className: String,
    val baseClassFqn: String,
    private val actions: List<String> = emptyList()
) {

    fun generateCode(generatedFile: GeneratedClassFile, resourceFqn: Fqn) {
        val classCode = generatedFile.classCode
        object : ClassCodePart(classCode) {
            override fun addCode() {
                classCode.fields.add(listOf("protected static string \$resource = " + generatedFile.namespace.usages.addWithSuffix(resourceFqn.value, "Action") + "::class;"))

                // Each action FQN becomes one "Name::make()," line joined by newlines. With no
                // actions the joined string is empty, so the method returns an empty array.
                val actionClasses = this@FilamentResourcePage.actions.joinToString("\n") { classCode.addFqn(it) + "::make()," }

                classCode.methods.add(listOf(
                    "protected function " + filamentPackage.filamentVersion.pageActionsMethodName() + "(): array {",
                        "return [",
                        actionClasses,
                        "];",
                    "}",
                ))
            }
        }
        generatedFile.generateClassCode()
    }
}
