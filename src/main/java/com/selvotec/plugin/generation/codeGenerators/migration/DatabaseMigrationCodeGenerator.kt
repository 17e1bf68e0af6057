/*
 * Creates a Laravel migration file and opens it in the editor. A named migration is refused when
 * its class already exists under the configured root. Anonymous migrations skip that check. The
 * file name gets a timestamp prefix in the app's timezone. The up and down bodies come from
 * providers given to the constructor. When no provider is given, a scaffold is used for create
 * migrations and a "//" placeholder otherwise.
 */
package com.selvotec.plugin.generation.codeGenerators.migration

import com.selvotec.plugin.config.LaravelConfig
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.classFactories.FileNameGenerator
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.helpers.DatabaseMigrationClassNameParser
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.TimeZone

class DatabaseMigrationCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    private val upFieldsCodeProvider: MigrationFieldsCodeProvider? = null,
    private val downFieldsCodeProvider: MigrationFieldsCodeProvider? = null
) :
    CodeGenerator {
    /**
     * Parsed once from the requested name and used for both the existence check and the generated
     * class.
     */
    private val className = DatabaseMigrationClassNameParser(generationClassName.className).className

    override fun generateCode() {
        // Read once, because the getter re-evaluates settings on every access.
        val isAnonymous = isAnonymous
        if (!isAnonymous && migrationClassExists()) {
            throw CodeGenerationFailed("Migration with class name $className already exists")
        }

        val fileTemplate = ClassFileTemplate(
            generationClassName.cloneWithNewClassName(className),
            generationSettings,
            settings,
            object : FileNameGenerator {
                override fun getFileName(className: String): String {
                    // Falls back to UTC when app.timezone is not configured.
                    val configuredTimeZone =
                        LaravelConfig.getConfigValue(settings.config, "app.timezone")?.value ?: "UTC"
                    // The result is the prefix yyyy_MM_dd_HHmmss_, then the parser's file name
                    // part, then ".php".
                    val dateFormat = SimpleDateFormat("yyyy_MM_dd_HHmmss_")
                    dateFormat.timeZone = TimeZone.getTimeZone(configuredTimeZone)
                    return dateFormat.format(Date()) + DatabaseMigrationClassNameParser(className).fileNamePart + ".php"
                }
            })

        // Unless the option says otherwise, this is treated as a create migration.
        val isCreate = generationClassName.getOptionValue("createDatabaseMigration.create", true)

        val templateParameters = LinkedHashMap<String, String>()
        // An explicit provider always wins; otherwise create migrations get the default scaffold
        // and others the "//" placeholder.
        val upProvider = upFieldsCodeProvider ?: if (isCreate) {
            DefaultMigrationFieldsCodeProvider(settings)
        } else {
            EmptyMigrationFieldsCodeProvider()
        }
        // Providers receive the template's usages, so any imports they add end up in the file.
        val upFieldsCode = upProvider.getFieldsCode(fileTemplate.usages)
        templateParameters["FIELDS"] = upFieldsCode
        val downProvider = downFieldsCodeProvider ?: EmptyMigrationFieldsCodeProvider()
        val downFieldsCode = downProvider.getFieldsCode(fileTemplate.usages)
        templateParameters["DOWN_FIELDS"] = downFieldsCode
        fileTemplate.setTemplateParameters(templateParameters)
        // Removed after the template fills its parameters, so the rendered migration gets no
        // namespace value.
        templateParameters.remove("CLASS_NAMESPACE")
        // The ANONYMOUS key is present only for anonymous migrations; otherwise it is removed.
        if (isAnonymous) {
            templateParameters["ANONYMOUS"] = "1";
        } else {
            templateParameters.remove("ANONYMOUS")
        }

        val fileText = fileTemplate.getTemplateCode(templateParameters)
        fileTemplate.createFileAndOpenInEditor(fileText)
    }

    /**
     * Mirrors the guard in generateCode, so callers can check before generating.
     */
    fun canGenerate(): Boolean {
        return isAnonymous || !migrationClassExists()
    }

    private val isAnonymous: Boolean
        get() {
            val anonymousOption = generationSettings.getOptionById("createDatabaseMigration.anonymous")
            // The default is the option's current setting, or false when the option is not
            // registered.
            val anonymousDefaultValue = anonymousOption?.getCurrentBooleanValue(settings) ?: false
            val isAnonymous = generationClassName.getOptionValue("createDatabaseMigration.anonymous",
                anonymousDefaultValue
            )
            // The option alone is not enough; the framework version must also support anonymous
            // migrations.
            return isAnonymous && settings.frameworkVersion().supportsAnonymousMigrations()
        }

    private fun migrationClassExists(): Boolean {
        // A class only counts if its file path contains the root directory or namespace string;
        // classes without a file are ignored.
        return settings.phpIndex.getClassesByFQN(className).any { phpClass ->
            val fileName = phpClass.containingFile?.virtualFile?.path ?: return@any false
            return@any fileName.contains(generationSettings.rootPath.getDirectoryOrNamespace(settings))
        }
    }
}
