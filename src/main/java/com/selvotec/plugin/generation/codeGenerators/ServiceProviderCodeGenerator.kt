/*
 * Generates a service provider class and, if the createServiceProviderRegister option is set,
 * registers it by appending an entry of the form [Fqn::class] to the project's providers array.
 * getNeededArrayExpression locates that array. With the Laravel 11 providers location, it is the
 * array returned by bootstrap/providers.php. Otherwise it is the value under the 'providers' key
 * of the config directory's app.php. ArrayValueInsertHelper receives an inserter lambda and a
 * check lambda, and the check rejects an FQN that is already listed. A missing file, a missing
 * array or a missing key stops registration with CodeGenerationFailed.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.intellij.psi.PsiManager
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.selvotec.plugin.common.helpers.getFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.psi.visitors.arrayKeyCollectors.SimpleKeyCollector
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.helpers.ArrayValueInsertHelper
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class ServiceProviderCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)

    private val errorTitle = "Register Service Provider Error"

    override fun generateCode() {
        fileTemplate.generateClassCode()

        // Without the register option, generation ends after the class code.
        if (!generationClassName.getOptionValue("createServiceProviderRegister")) return

        val fqn = generationClassName.getFullClassFqn(settings, generationSettings).presentableFqn
        getNeededArrayExpression().let { arrayExpression ->
            ArrayValueInsertHelper(errorTitle, settings.project)
                .insertArrayValue(
                    arrayExpression,
                    { array ->
                        val newArrayValue = PhpPsiElementFactory.createPhpPsiFromText(
                            settings.project,
                            TokenSet.create(PhpElementTypes.ARRAY_VALUE),
                            "[$fqn::class]"
                        ) ?: throw CodeGenerationFailed.somethingWentWrong(errorTitle)

                        // Adding before the array's last child places the entry just ahead of the
                        // closing bracket, at the end of the list.
                        array.addBefore(newArrayValue, array.lastChild)
                    },
                    { array ->
                        if (array.getStringValues().any { it.value.removePrefix("\\") == fqn }) {
                            throw CodeGenerationFailed("This service provider has been registered already", errorTitle)
                        } else {
                            // True is the check's only non-throwing result.
                            true
                        }
                    }
                )
        }
    }

    private fun getNeededArrayExpression(): ArrayCreationExpression {
        // The same version check picks the file here and, further down, decides whether a key
        // lookup is needed.
        val fileName = if (settings.frameworkVersion().hasLaravel11ProvidersLocation()) {
            "bootstrap/providers.php"
        } else {
            "${settings.state.configDirectory}/app.php"
        }
        // A path that is not found and a file that is not a PhpFile both produce the same "no
        // file" error.
        val fileContent = settings.getProjectFile(fileName)?.let { PsiManager.getInstance(settings.project).findFile(it) } as? PhpFile
            ?: throw CodeGenerationFailed("There is no $fileName file in the project", errorTitle)

        val returningArray = fileContent.getFirstReturningArrayExpression()
            ?: throw CodeGenerationFailed("Invalid $fileName structure", errorTitle)

        // Here the returned array is itself the provider list, so no 'providers' key is looked up.
        if (settings.frameworkVersion().hasLaravel11ProvidersLocation()) return returningArray

        // First 'providers' entry that has a value
        val providersArrayKey = SimpleKeyCollector().getKeys("", returningArray)
            .filter { it.first == "providers" }.firstNotNullOfOrNull { it.second.value }
            ?: throw CodeGenerationFailed("There is no 'providers' key in the $fileName", errorTitle)


        // If the 'providers' value is not an array itself, the first ArrayCreationExpression
        // nested inside it is used instead.
        return (providersArrayKey as? ArrayCreationExpression) ?: PsiTreeUtil.findChildOfType(providersArrayKey, ArrayCreationExpression::class.java)
            ?: throw CodeGenerationFailed("No array in the \"${settings.state.configDirectory}/app.php\" providers key")
    }
}
