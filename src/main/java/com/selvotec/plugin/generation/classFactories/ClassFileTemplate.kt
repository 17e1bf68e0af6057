/*
 * Renders an IDE file template into the source of a new PHP class and passes it to a
 * ClassFileFactory, which creates the file and can open it. In the main path, generateClassCode
 * copies the caller's parameters and fills in the parent class, imports, options and class-name
 * variables through setTemplateParameters. It then merges those parameters over the default ones,
 * renders the template and creates the file. The usages set is shared state, and
 * setTemplateParameters adds the base class to it before processUsages reads it. The companion
 * helpers write derived variables with putIfAbsent, so a value that is already present is kept.
 */
package com.selvotec.plugin.generation.classFactories

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.fileTemplate.DefaultGenerationSettingsWrapper
import com.selvotec.plugin.generation.classFactories.fileTemplate.GenerationSettingsWrapper
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.capitalize
import com.lorlalin.plugin_pack.strings.decapitalize
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase
import com.lorlalin.plugin_pack.strings.pluralize

class ClassFileTemplate(
    private val generationClassName: GenerationClassName,
    private val generationSettingsWrapper: GenerationSettingsWrapper,
    private val settings: LaravelIdeaSettings,
    private val fileNameGenerator: FileNameGenerator = FileNameGenerator.DEFAULT,
    openInEditor: Boolean = true,
) {

    /**
     * Wraps plain CodeGenerationSettings in a DefaultGenerationSettingsWrapper, so callers can
     * pass settings without building a wrapper.
     */
    constructor(
        generationClassName: GenerationClassName,
        generationSettings: CodeGenerationSettings,
        settings: LaravelIdeaSettings,
        fileNameGenerator: FileNameGenerator = FileNameGenerator.DEFAULT,
        openInEditor: Boolean = true,
    ) : this(
        generationClassName,
        DefaultGenerationSettingsWrapper(generationSettings, settings),
        settings,
        fileNameGenerator,
        openInEditor
    )

    /**
     * Built from the same arguments as this template. All file creation and the canCreateFile
     * check go through it.
     */
    val factory = ClassFileFactory(
        generationClassName,
        generationSettingsWrapper,
        settings,
        fileNameGenerator,
        openInEditor
    )
    val fullClassName = generationClassName.getFullClassFqn(settings, generationSettingsWrapper.getBaseSettings())
    /**
     * The new class's own short name is registered before any other class is added to this set.
     */
    val usages = ClassUsagesSet(fullClassName.namespace, false).apply {
        fullClassName.className.also { addExistingClass(it) }
    }

    /**
     * The caller's map is copied, so the caller never sees the added variables.
     */
    fun generateClassCode(templateParameters: Map<String, String> = mapOf()) {
        val parameters = templateParameters.toMutableMap()
        setTemplateParameters(parameters)
        val code = getTemplateCode(parameters)
        createFileAndOpenInEditor(code)
    }

    fun createFileAndOpenInEditor(code: String) {
        factory.createFileAndOpenInEditor(code)
    }

    fun canCreateFile(): Boolean {
        return factory.canCreateFile()
    }

    /**
     * Skips setTemplateParameters, so only the caller's parameters and the defaults reach the
     * template. The file is created but not opened.
     */
    fun createFileWithoutProcessing(templateParameters: Map<String, String> = mapOf()): PsiFile {
        return factory.createFile(getTemplateCode(templateParameters))
    }

    fun getBaseClass(): PhpClass? {
        return generationSettingsWrapper.getBaseClass(settings.phpIndex)?.phpClass
    }

    /**
     * FILE_NAME comes from fileNameGenerator applied to the short class name taken from the
     * entered class name.
     */
    fun getTemplateCode(parameters: Map<String, String>): String {
        return getTemplateCode(
            generationSettingsWrapper.getTemplateName(),
            settings,
            fileNameGenerator.getFileName(generationClassName.className.getClassNameFromFqn()),
            parameters
        )
    }

    fun setTemplateParameters(parameters: MutableMap<String, String>) {
        val fullNamespace = fullClassName.namespace
        val className = generationClassName.className.getClassNameFromFqn()
        // Starts out empty, so a template can always reference it even when there is no base
        // class.
        parameters["PARENT_CLASS_EXTENDS"] = ""
        val baseClass = generationSettingsWrapper.getBaseClass(settings.phpIndex)
        if (baseClass != null) {
            // addWithPrefix gives the name to write in code. An interface yields " implements
            // Name" and any other class yields " extends Name", with the leading space included.
            usages.addWithPrefix(baseClass.fqn).also { name ->
                parameters["PARENT_CLASS_NAME"] = name
                parameters["PARENT_CLASS_EXTENDS"] =
                    if (baseClass.phpClass.isInterface) " implements $name" else " extends $name"
            }
        }
        // Runs after the base class is added, so its import is included. Classes added to usages
        // after this point never reach USAGES.
        processUsages(parameters)

        // An option only applies when generationClassName has a value for its id. Empty values are
        // skipped unless allowEmptyValuesInTemplate is set. Variables ending in _CLASS are
        // normalized without the leading backslash.
        for (option in generationSettingsWrapper.getOptions()) {
            generationClassName.options[option.id]?.let { value ->
                if ((option.allowEmptyValuesInTemplate) || value.isNotEmpty()) {
                    parameters[option.templateVariableName] = when {
                        option.templateVariableName.endsWith("_CLASS") ->
                            value.getNormalizedNamespaceWithoutFirstSlash()
                        else -> value
                    }
                }
            }
        }
        // Must follow the option loop, so that option-supplied _CLASS variables are expanded as
        // well as any the caller passed.
        processClassParameters(parameters)

        parameters["CLASS_NAME"] = className
        // CLASS_NAMESPACE is left unset for the global namespace.
        if (fullNamespace.isNotEmpty) {
            parameters["CLASS_NAMESPACE"] = fullNamespace.presentableFqn
        }
        addClassParameters(className, parameters, "CLASS")

        // Uses the namespace part of the class name as entered, with backslashes trimmed from both
        // ends. nullize turns an empty result into null, so the variables are absent when no
        // namespace was typed.
        generationClassName.className.getNamespaceFromFqn().trim('\\').nullize()?.also {
            parameters["CLASS_PARTIAL_NAMESPACE"] = it
            addClassParameters(it, parameters, "CLASS_PARTIAL_NAMESPACE")
        }
    }

    fun processUsages(parameters: MutableMap<String, String>) {
        val code = usages.getUsagesCode()
        if (code.isNotEmpty()) {
            parameters["USAGES"] = code.joinToString("\n")
        }
    }

    fun processSingularPluralParam(
        templateParameters: MutableMap<String, String>,
        paramClassName: String,
        concurrentClassName: String = "",
        fallbackParamName: String = "",
    ) {
        // For "User" this gives "$user". When paramClassName equals concurrentClassName, it gives
        // "$" plus fallbackParamName instead. With the defaults, an empty paramClassName also
        // selects the empty fallback.
        templateParameters["PARAM"] = "$" + when (paramClassName) {
            concurrentClassName -> fallbackParamName
            else -> paramClassName.decapitalize()
        }
        // "BlogPost" becomes "blog_post" and then "blog post", and PLURAL_MODEL is whatever
        // pluralize returns for that.
        val singular = paramClassName.fromCamelToSnakeCase().replace('_', ' ')
        val plural = singular.pluralize()
        templateParameters["SINGULAR_MODEL"] = singular
        templateParameters["PLURAL_MODEL"] = plural
    }

    companion object {
        fun processClassParameters(parameters: MutableMap<String, String>) {
            // filter makes a separate map, so adding keys inside forEach does not change the map
            // being iterated. None of the added keys end in _CLASS, so nothing is expanded twice.
            parameters.filter { it.key.endsWith("_CLASS") }.forEach {
                val key = it.key
                val value = it.value
                val className = value.getClassNameFromFqn()

                parameters.putIfAbsent("${key}_NAME", className)
                parameters.putIfAbsent("${key}_NAMESPACE", value.getNamespaceFromFqn().getNormalizedNamespaceWithoutFirstSlash())
                parameters.putIfAbsent("${key}_FQN", value.getNormalizedNamespace())

                addClassParameters(className, parameters, key)
            }
        }

        /**
         * Turns one class name into naming variants. For "BlogPost", singular is "blog post". If
         * pluralize returns "blog posts", pluralField is "blogPosts", _NAME_PLURAL is "BlogPosts",
         * _VARIABLE is "$blogPost", _FIELD_SNAKE is "blog_post" and _SLUG is "blog-post".
         */
        private fun addClassParameters(className: String, parameters: MutableMap<String, String>, key: String) {
            val singular = className.fromCamelToSnakeCase().replace('_', ' ')
            val plural = singular.pluralize()
            // Capitalizes each plural word, joins them and lowercases the first letter, giving a
            // camelCase plural.
            val pluralField =
                plural
                    .split(' ')
                    .filter { word -> word.isNotEmpty() }
                    .joinToString("") { word -> word.capitalize() }
                    .decapitalize()

            parameters.putIfAbsent("${key}_NAME_PLURAL", pluralField.capitalize())

            val classVariableName = className.decapitalize()
            val classVariableNameSnake = classVariableName.fromCamelToSnakeCase()

            // In Kotlin, "$$name" is a literal dollar sign followed by the interpolated name, so
            // the value starts with the PHP variable sigil.
            parameters.putIfAbsent("${key}_VARIABLE", "$$classVariableName")
            parameters.putIfAbsent("${key}_VARIABLE_PLURAL", "$$pluralField")
            parameters.putIfAbsent("${key}_VARIABLE_SNAKE", "$$classVariableNameSnake")
            parameters.putIfAbsent("${key}_VARIABLE_SNAKE_PLURAL", "$${pluralField.fromCamelToSnakeCase()}")

            parameters.putIfAbsent("${key}_FIELD", classVariableName)
            parameters.putIfAbsent("${key}_FIELD_PLURAL", pluralField)
            parameters.putIfAbsent("${key}_FIELD_SNAKE", classVariableNameSnake)
            parameters.putIfAbsent("${key}_FIELD_SNAKE_PLURAL", pluralField.fromCamelToSnakeCase())

            parameters.putIfAbsent("${key}_SINGULAR", singular)
            parameters.putIfAbsent("${key}_SINGULAR_UC", singular.capitalize())
            parameters.putIfAbsent("${key}_PLURAL", plural)
            parameters.putIfAbsent("${key}_PLURAL_UC", plural.capitalize())
            parameters.putIfAbsent("${key}_SLUG", classVariableNameSnake.replace('_', '-'))
            parameters.putIfAbsent("${key}_SLUG_PLURAL", pluralField.fromCamelToSnakeCase().replace('_', '-'))
        }

        /**
         * When looking the name up as a code template throws, it falls back to regular file
         * templates. If neither exists, it throws CodeGenerationFailed.
         */
        fun getTemplateCode(templateName: String, settings: LaravelIdeaSettings, fileName: String, parameters: Map<String, String>): String {
            val codeTemplate = try {
                FileTemplateManager.getInstance(settings.project).getCodeTemplate(templateName)
            } catch (exception: Throwable) {
                FileTemplateManager.getInstance(settings.project).getTemplate(templateName)
                    ?: throw CodeGenerationFailed("Template $templateName not found.")
            }
            // On a map +, the right side wins, so caller parameters override defaults with the
            // same key.
            return codeTemplate.getText(getDefaultParameters(settings, fileName) + parameters)
        }

        /**
         * The return-type strings and FILE_NAME are set first. The IDE's default properties are
         * then added with putAll and overwrite any matching keys. Flags are set to "1" only when
         * enabled, so templates can test whether they are present.
         */
        private fun getDefaultParameters(settings: LaravelIdeaSettings, fileName: String): MutableMap<String, String> {
            val defaultParameters = mutableMapOf(
                "RETURN_INT" to settings.codeGeneration.getReturnString("int"),
                "RETURN_STRING" to settings.codeGeneration.getReturnString("string"),
                "RETURN_FLOAT" to settings.codeGeneration.getReturnString("float"),
                "RETURN_BOOL" to settings.codeGeneration.getReturnString("bool"),
                "RETURN_ARRAY" to settings.codeGeneration.getReturnString("array"),
                "RETURN_VOID" to settings.codeGeneration.voidReturnString,
                "RETURN_MIXED" to settings.codeGeneration.mixedReturnString,
                "PARAMETER_MIXED" to settings.codeGeneration.mixedParameterString,
                "FILE_NAME" to fileName,
            )

            val defaultProperties = FileTemplateManager.getInstance(settings.project).defaultProperties
            defaultParameters.putAll(defaultProperties.map { it.key.toString() to it.value.toString() })

            if (settings.codeGeneration.addPhpDocs) {
                defaultParameters["PHP_DOCS"] = "1"
            }
            if (settings.codeGeneration.generateReturnTypes()) {
                defaultParameters["RETURN_TYPES"] = "1"
            }
            if (settings.frameworkVersion().laravel10TypeHints()) {
                defaultParameters["LARAVEL_10"] = "1"
            }
            return defaultParameters
        }
    }
}
