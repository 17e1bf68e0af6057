/*
 * Renders a policy class from a file template and fills template parameters from the model and
 * user class options. It can then register a model-to-policy pair in the `policies` array of an
 * `AuthServiceProvider` subclass. A missing user class option, a Lumen project, or a pair that is
 * already registered throws `CodeGenerationFailed`. A provider that cannot be found only produces
 * a warning, and only on framework versions that ship the provider by default. In every
 * registration failure the policy file has already been created.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.intellij.psi.tree.TokenSet
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.findOneBaseClassFieldArrayCreation
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.helpers.ArrayValueInsertHelper
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage

class PolicyCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)

    override fun generateCode() {
        val templateParameters = mutableMapOf<String, String>()
        // A missing option throws before any template parameter is built.
        val userClassFqn = this.generationClassName.options["createPolicy.userClass"] as String?
            ?: throw CodeGenerationFailed("User class does not exist")
        fileTemplate.usages.add(userClassFqn)

        (this.generationClassName.options["createPolicy.class"] as String? ?: "").let { fullClassWithUserNamespace ->
            val modelClassFqn = Fqn(fullClassWithUserNamespace.replace('/', '\\').getNormalizedNamespace())
            if (modelClassFqn.isNotEmpty) {
                // `POLICY_CLASS_NAME` gets whatever name `addWithSuffix` returns for the model,
                // with "Model" as the suffix.
                templateParameters["POLICY_CLASS_NAME"] = fileTemplate.usages.addWithSuffix(modelClassFqn, "Model")
                val modelClassName = modelClassFqn.className
                // Compares the model's short name with the short name of the class being
                // generated. Only when they differ is the model imported and the user class name
                // plus "model" passed on.
                if (modelClassName != generationClassName.className.getClassNameFromFqn()) {
                    fileTemplate.usages.add(modelClassFqn)
                    fileTemplate.processSingularPluralParam(
                        templateParameters,
                        modelClassName,
                        userClassFqn.getClassNameFromFqn(),
                        "model"
                    )
                } else {
                    fileTemplate.processSingularPluralParam(
                        templateParameters,
                        modelClassName,
                    )
                }
            }

            // The same map is both set on the template and used to render its code, so all
            // parameters must be filled before this point.
            fileTemplate.setTemplateParameters(templateParameters)
            fileTemplate.createFileAndOpenInEditor(fileTemplate.getTemplateCode(templateParameters))

            // Registration needs both a non-empty model class and the register option.
            if (modelClassFqn.isNotEmpty && generationClassName.getOptionValue("createPolicy.register")) {
                registerPolicy(settings, generationSettings, generationClassName, modelClassFqn)
            }
        }
    }

    fun canGenerate(): Boolean = fileTemplate.canCreateFile()

    /**
     * All registration errors and warnings share this title.
     */
    private val errorTitle = "Register Policy Error"

    private fun registerPolicy(
        settings: LaravelIdeaSettings,
        generationSettings: CodeGenerationSettings,
        generationClassName: GenerationClassName,
        modelClassFqn: Fqn
    ) {
        // Lumen fails loudly instead of silently skipping registration.
        if (settings.isLumen)
            throw CodeGenerationFailed("Policy registering not supported for Lumen", errorTitle)

        // The policy's full name, which is later inserted into the array as the value.
        val fqn = generationClassName.getFullClassFqn(settings, generationSettings)
        val arrayInsert = ArrayValueInsertHelper(errorTitle, settings.project)
        // Finds the `policies` field array in a class that extends the framework
        // `AuthServiceProvider`.
        val array = try {
            findOneBaseClassFieldArrayCreation(
                settings = settings,
                classTitle = "Auth Service Provider",
                baseClass = "\\Illuminate\\Foundation\\Support\\Providers\\AuthServiceProvider",
                fieldName = "policies",
                errorTitle = errorTitle
            )
        } catch (ex: ExceptionWithTitleAndUserMessage) {
            // On versions without a default provider, a missing one is skipped with no message. On
            // both paths the method returns without registering.
            if (settings.frameworkVersion().hasAuthServiceProviderByDefault())
                showNotificationWarning(
                    settings.project,
                    ex.title.ifEmpty { "Could not find Auth service provider" },
                    ex.userMessage
                )
            // Returning here leaves the created policy file in place without a registration.
            return
        }
        // `createAction` adds a `Model::class => Policy::class` entry just before the array's last
        // child. `checkArray` throws if the model already has an entry.
        arrayInsert.insertArrayValue(array,
            createAction = { arrayCreation ->
                val useClassInserter = UseClassInserter(arrayCreation)
                val modelClassName = useClassInserter.insertFqn(modelClassFqn)
                val policyClassName = useClassInserter.insertFqnWithSuffix(fqn, "Policy")

                val element = PhpPsiElementFactory.createPhpPsiFromText(
                    settings.project,
                    TokenSet.create(PhpElementTypes.HASH_ARRAY_ELEMENT), "[$modelClassName::class => $policyClassName::class]"
                ) ?: throw CodeGenerationFailed.somethingWentWrong(errorTitle)

                arrayCreation.addBefore(element, arrayCreation.lastChild)
            },
            checkArray = { arrayCreation ->
                val existingElement = arrayCreation.hashElements.find {
                    // Keys are compared after dropping a leading backslash, so both
                    // `'\App\Models\Post'` and `'App\Models\Post'` match `App\Models\Post`.
                    it.key?.getStringValue()?.value?.removePrefix("\\") == modelClassFqn.presentableFqn
                }
                if (existingElement != null) throw CodeGenerationFailed("This class already has policy registered", errorTitle)
                true
            }
        )
    }
}
