/*
 * Generates a pivot table that links two Eloquent models in a many-to-many relation. generateCode
 * reads the two pivot column names from the options and, unless disabled, inserts a belongsToMany
 * method into each model class. It then hands off to DatabaseMigrationCodeGenerator, passing a
 * fields provider that emits both non-nullable relation columns. afterWriteAction runs helper code
 * generation only when both relation methods and helper code are enabled. Each new method is
 * reformatted and opened in an editor with the caret on it.
 */
package com.selvotec.plugin.generation.pivot

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.jetbrains.php.lang.psi.PhpCodeEditUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.codeGenerators.migration.DatabaseMigrationCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.migration.MigrationFieldsCodeProvider
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.generation.helpers.commitAndReformat
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.settings.NewRelationMigrationCode
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration
import com.lorlalin.plugin_pack.strings.decapitalize
import com.lorlalin.plugin_pack.strings.pluralize

class PivotTableCodeGenerator(
    private val settings: LaravelIdeaSettings,
    private val generationSettings: CodeGenerationSettings,
    private val generationClassName: GenerationClassName,
    private val firstModel: EloquentInfo,
    private val secondModel: EloquentInfo,
) : CodeGenerator {

    override fun generateCode() {
        // Fails before anything is written if no migration generator settings exist.
        val migrationSettings = settings.getCodeGenerationSettings("createDatabaseMigration") ?: throw CodeGenerationFailed(
            "Can't create migration")
        val firstField = (generationClassName.options["createPivotTable.firstField"] as String?) ?: throw CodeGenerationFailed("No field name")
        var secondField = (generationClassName.options["createPivotTable.secondField"] as String?) ?: throw CodeGenerationFailed("No field name")
        // Both pivot columns must have distinct names
        if (secondField == firstField) {
            // For example, if both fields are "user_id", the second becomes "another_user_id". The
            // renamed value is used by both the relation methods and the migration.
            secondField = "another_$secondField"
        }

        // Defaults to true when the option is absent.
        if (generationClassName.getOptionValue("createPivotTable.addRelationMethods", true)) {
            addRelationMethod(firstModel, secondModel.modelClass, generationClassName.className, firstField, secondField)
            // For a self-referencing pivot, only the first model gets a method, so the shared
            // class does not receive a second, suffixed copy.
            if (firstModel.modelClass != secondModel.modelClass) {
                // The field order is swapped so that each model's own key is passed as the foreign
                // pivot key.
                addRelationMethod(secondModel, firstModel.modelClass, generationClassName.className, secondField, firstField)
            }
        }

        // The pivot class name serves as both the table name and the suffix of the migration name
        // "create_<name>". The omitDown option is taken from the generation settings.
        DatabaseMigrationCodeGenerator(GenerationClassName("create_" + generationClassName.className, generationClassName.moduleName, mapOf(
            "createDatabaseMigration.create" to "1",
            "createDatabaseMigration.table" to generationClassName.className,
            generationSettings.getBooleanOptionPair("createDatabaseMigration.omitDown", settings),
        )), migrationSettings, settings, object : MigrationFieldsCodeProvider {
            override fun getFieldsCode(usages: ClassUsagesSet): String {
                // Both column snippets share one usages set, so their imports are collected
                // together.
                return NewModelPart.makeMigrationCode(NewRelationMigrationCode(settings, firstField, firstModel.fqn, firstModel, nullable = false).getMigrationCode(usages)
                    + NewRelationMigrationCode(settings, secondField, secondModel.fqn, secondModel, nullable = false).getMigrationCode(usages))
            }

        }).generateCode()
    }

    override fun afterWriteAction() {
        if (generationClassName.getOptionValue("createPivotTable.addRelationMethods", true)
            && generationClassName.getOptionValue("createPivotTable.generateHelperCode", true)
        ) {
            HelperCodeGeneration().runSilentlyIfPossible(settings)
        }
    }

    private fun addRelationMethod(info: EloquentInfo, modelClass: Fqn, tableName: String, ourField: String, otherField: String) {
        // Throws when the model's PHP class cannot be resolved.
        val realModelClass = info.realModelClass ?: throw CodeGenerationFailed("Can't find class " + info.modelClass.toString())

        val useClassInserter = UseClassInserter(realModelClass)
        // Imports the related model so that `ClassName::class` in the method body resolves.
        useClassInserter.insertFqn(modelClass)

        // The return type text comes from the settings. The callback it receives imports the
        // BelongsToMany relation class.
        val returnString = settings.codeGeneration.getReturnString { useClassInserter.insertFqn(EloquentSpecificClasses.belongsToManyRelationFqn) }
        // Example: related model Tag, table post_tag and fields post_id, tag_id give `return
        // $this->belongsToMany(Tag::class, 'post_tag', 'post_id', 'tag_id');`. The quote style
        // comes from the settings.
        val method = PhpPsiElementFactory.createMethod(
            settings.project,
            "public function " + getMethodName(realModelClass, modelClass) + "()" + returnString + " {\n" +
                    "        return \$this->belongsToMany(" + modelClass.className + "::class, " + quote(tableName) + ", " + quote(ourField) + ", " + quote(otherField) + ");\n" +
                    "    }"
        )
        val newMethod = PhpCodeEditUtil.insertClassMember(realModelClass, method)

        // Without a containing file, the method stays inserted but is neither reformatted nor
        // shown.
        val file = realModelClass.containingFile ?: return
        commitAndReformat(settings.project, file, newMethod)

        // A null virtual file skips opening the editor.
        FileEditorManager.getInstance(settings.project).openTextEditor(OpenFileDescriptor(settings.project, file.virtualFile ?: return), true)?.caretModel?.moveToOffset(newMethod.textOffset)
    }

    // Pluralized model name, with a numeric suffix when the class already has such a method
    private fun getMethodName(phpClass: PhpClass, modelClass: Fqn): String {
        // Only methods declared in the class itself are checked, not inherited ones.
        val base = modelClass.className.decapitalize().pluralize()
        if (phpClass.findOwnMethodByName(base) == null) {
            return base
        }
        // Suffixes start at 2. For example, if "tags" and "tags2" both exist, the result is
        // "tags3".
        var i = 2
        while (true) {
            if (phpClass.findOwnMethodByName(base + i) == null) {
                return base + i
            }
            i += 1
        }
    }

    /**
     * The quote character follows the code generation settings.
     */
    private fun quote(text: String) = settings.codeGeneration.quote(text)

}
