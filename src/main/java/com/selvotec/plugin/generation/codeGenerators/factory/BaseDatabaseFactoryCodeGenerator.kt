/*
 * Generates a PHP database factory class for an Eloquent model. generateCode first resolves the
 * model's metadata. It tries the supplied lambda, then the explicit eloquentClass option, then a
 * guess based on the factory's own class name. It then fills ELOQUENT_CLASS, ELOQUENT_CLASS_NAME
 * and FIELDS, lets the subclass add its own keys, and renders and opens the file. Each field line
 * pairs a column with a faker expression picked by rules on the column's name and type, or with
 * relation code from the subclass. Every class these expressions refer to is registered in
 * fileTemplate.usages, which supplies the short name to write in the code.
 */
package com.selvotec.plugin.generation.codeGenerators.factory

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.eloquent.checkAndWarnAboutFieldEmptiness
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMethodInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

import java.util.LinkedList
import java.util.Locale

abstract class BaseDatabaseFactoryCodeGenerator(
    protected val generationClassName: GenerationClassName,
    protected val generationSettings: CodeGenerationSettings,
    protected val settings: LaravelIdeaSettings,
    private val getModelMeta: (() -> EloquentModelMeta?)?
) : CodeGenerator {
    protected val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)
    /**
     * With fakerUseMethods on, faker members are emitted as calls, e.g. "->name()" instead of the
     * property "->name".
     */
    private val suffix = if (settings.codeGeneration.fakerUseMethods) "()" else ""

    override fun generateCode() {
        val templateParameters = mutableMapOf<String, String>()
        // The lambda takes priority. The option lookup runs only when there is no lambda or it
        // returns null, and it can throw CodeGenerationFailed.
        val eloquentModelMeta = getModelMeta?.invoke() ?: getEloquentModelMeta(templateParameters)
        if (eloquentModelMeta != null) {
            val eloquentClassFqn = eloquentModelMeta.fqn.presentableFqn
            // These keys overwrite any values that getEloquentModelMeta already wrote, using the
            // resolved model's presentable FQN.
            templateParameters["ELOQUENT_CLASS"] = eloquentClassFqn
            templateParameters["ELOQUENT_CLASS_NAME"] = fileTemplate.usages.add(eloquentClassFqn)

            // The option defaults to true, so nullable columns are included unless the option
            // turns them off.
            val includeNullables = generationClassName.getOptionValue("createDatabaseClassFactory.includeNullables", true)
            templateParameters["FIELDS"] = getFieldsCode(
                settings,
                eloquentModelMeta,
                includeNullables
            ).joinToString("\n")
        } else {
            // With no resolved model, FIELDS is a bare comment marker. Any ELOQUENT_* keys written
            // by the option path are left as they are.
            templateParameters["FIELDS"] = "//"
        }
        // This runs after the ELOQUENT_* and FIELDS keys are set, so subclasses can build on them.
        // DatabaseClassFactoryCodeGenerator reads both ELOQUENT keys here.
        beforeGeneration(templateParameters)
        ClassFileTemplate.processClassParameters(templateParameters)
        fileTemplate.createFileAndOpenInEditor(fileTemplate.getTemplateCode(templateParameters))
        (eloquentModelMeta as? EloquentInfo)?.checkAndWarnAboutFieldEmptiness(settings)
    }

    protected abstract fun beforeGeneration(templateParameters: MutableMap<String, String>)

    fun canGenerate(): Boolean {
        return fileTemplate.canCreateFile()
    }

    /**
     * A blank or missing eloquentClass option either fails or falls back to guessing, depending on
     * emptyModelFqnAllowed.
     */
    private fun getEloquentModelMeta(templateParameters: MutableMap<String, String>): EloquentInfo? {
        val eloquentClassFqn = generationClassName.options["createDatabaseClassFactory.eloquentClass"].nullize()

        if (eloquentClassFqn == null) {
            if (!emptyModelFqnAllowed()) {
                throw CodeGenerationFailed("Eloquent class name does not exist")
            }

            // Slashes in the class name become backslashes before normalizing, so
            // "Admin/UserFactory" is looked up as "Admin\UserFactory". This path writes no
            // template keys itself.
            return EloquentFactory
                .getEloquentModelGuessFromFactoryClassName(
                    Fqn(generationClassName.className.replace('/', '\\').getNormalizedNamespace()),
                    settings
                )
                ?.modelFqn
                ?.eloquentInfo(settings.phpIndex)
        }

        // The explicit class is written to the template even if eloquentInfo returns null for it,
        // so the generated class still names the model.
        templateParameters["ELOQUENT_CLASS"] = eloquentClassFqn.getNormalizedNamespaceWithoutFirstSlash()
        templateParameters["ELOQUENT_CLASS_NAME"] = fileTemplate.usages.add(eloquentClassFqn)

        return eloquentClassFqn.eloquentInfo(settings.project)
    }


    private fun getFieldsCode(
        settings: LaravelIdeaSettings,
        eloquentInfo: EloquentModelMeta,
        includeNullables: Boolean
    ): LinkedList<String> {
        val returnCode: LinkedList<String> = linkedListOf()
        val returnRelationsCode: LinkedList<String> = linkedListOf()
        // The primary key is always skipped. The set holds nullable strings because the key and
        // the soft-delete field name are added as they come.
        val fieldsToIgnore = mutableSetOf<String?>(eloquentInfo.primaryKey)
        val carbonClass = settings.frameworkClasses.defaultDateClassFqn.getNormalizedNamespaceWithoutFirstSlash()

        if (eloquentInfo.hasSoftDeletes()) {
            fieldsToIgnore.add(eloquentInfo.softDeletedFieldName)
        }

        val relationFields = eloquentInfo.relationsFieldMap
        // Fields named like a relation are skipped so they do not also get a faker line.
        fieldsToIgnore.addAll(relationFields.map { entry -> entry.value.name })

        // When nullables are excluded, any column whose type is nullable is dropped before the
        // loop.
        val orderedFields = eloquentInfo.orderedFields().let {
            if (includeNullables) {
                it
            } else {
                it.filter { field -> !field.type.isNullable }
            }
        }

        for (field in orderedFields) {
            if (fieldsToIgnore.contains(field.name)) {
                continue
            }

            // relationFields is looked up by column name. Relation code is produced only when both
            // the class info and the method info resolve; otherwise the column falls back to a
            // faker line.
            val relationClassInfo = relationFields[field.name]?.classInfo()
            val relationMethodInfo = relationFields[field.name]?.relationMethodInfo(eloquentInfo)

            if ((relationClassInfo != null) && (relationMethodInfo != null)) {
                addRelationCode(
                    returnRelationsCode,
                    field,
                    relationClassInfo.modelClass,
                    fileTemplate.usages.add(relationClassInfo.modelClass),
                    relationMethodInfo
                )
            } else {
                returnCode.add("'${field.name}' => ${getFakerStringForField(field, carbonClass)},")
            }
        }

        // Relation lines follow the plain columns, separated by one blank line.
        if (returnRelationsCode.isNotEmpty()) {
            returnCode.add("")
            returnCode.addAll(returnRelationsCode)
        }

        // A model with no usable columns still yields one "//" line, so FIELDS is never empty.
        if (returnCode.isEmpty()) {
            returnCode.add("//")
        } else {
            returnCode[0] += "//"
        }

        return returnCode
    }

    /**
     * A configured global faker call replaces the subclass's faker object in every generated
     * expression.
     */
    private fun getFakerObject(): String {
        return if (settings.codeGeneration.useGlobalFakerCall) {
            settings.codeGeneration.globalFakerCall
        } else {
            faker
        }
    }

    protected abstract val faker: String

    /**
     * For example, "firstName" with faker "$this->faker" and method calls on gives
     * "$this->faker->firstName()".
     */
    private fun faker(fakerMethodCall: String) = "${getFakerObject()}->${fakerMethodCall}${suffix}"

    /**
     * Subclasses that return false require the eloquentClass option to be set.
     */
    protected open fun emptyModelFqnAllowed() = true

    /**
     * Subclasses append the code for a relation column. relationClassName is the name returned by
     * usages.add for the related model.
     */
    protected abstract fun addRelationCode(
        returnRelationsCode: LinkedList<String>,
        field: EloquentField,
        relationClass: Fqn,
        relationClassName: String,
        relationMethodInfo: EloquentRelationMethodInfo
    )

    /**
     * Digit runs are stripped from each name part so that "address2" still matches "address".
     */
    private final val digits = "\\d+".toRegex()

    /**
     * @param carbonClass namespace without first slash
     */
    private fun getFakerStringForField(field: EloquentField, carbonClass: String): String {
        // The set keeps first-occurrence order, so "city_name_city" gives {"city","name"} and
        // lastPart "name". An empty name gives {""}, so last() does not throw.
        val nameParts = field.name
            .fromCamelToSnakeCase()
            .split("_")
            .map { digits.replace(it.lowercase(Locale.ROOT), "") }
            .toSet()
        val lastPart = nameParts.last()

        // Date columns are checked before any name rule, so a date column "email_verified_at" gets
        // now() rather than an email.
        if (field.type.isDate) {
            return "${fileTemplate.usages.add(carbonClass)}::now()"
        }

        // unique() keeps Faker from repeating an email within one generator run.
        if (nameParts.contains("email")) {
            return faker("unique()->safeEmail")
        }

        // Specific name pairs are tested before plain "name". "user_name" gives userName, while
        // "company_name" reaches the plain "name" rule first and gives name.
        if (nameParts.contains("name") && nameParts.contains("first")) {
            return faker("firstName")
        }

        if (nameParts.contains("name") && nameParts.contains("last")) {
            return faker("lastName")
        }

        if (nameParts.contains("firstname")) {
            return faker("firstName")
        }

        if (nameParts.contains("lastname")) {
            return faker("lastName")
        }

        if (nameParts.contains("name") && nameParts.contains("user")) {
            return faker("userName")
        }

        if (nameParts.contains("username")) {
            return faker("userName")
        }

        if (nameParts.contains("name")) {
            return faker("name")
        }

        if (nameParts.contains("text") || nameParts.contains("summary") || nameParts.contains("description")) {
            return faker("text")
        }


        if (nameParts.contains("ip")) {
            return faker("ipv4")
        }

        if (nameParts.contains("slug")) {
            return faker("slug")
        }

        if (nameParts.contains("phone")) {
            return faker("phoneNumber")
        }

        if (nameParts.contains("lat") || nameParts.contains("latitude")) {
            return faker("latitude")
        }


        if (nameParts.contains("lng") || nameParts.contains("longitude")) {
            return faker("longitude")
        }

        if (nameParts.contains("guid") || nameParts.contains("uuid")) {
            return faker("uuid")
        }

        // City, country and company match only the last part, so "city_id" ends in "id", skips
        // this rule and falls through to the type checks.
        if (lastPart == "city") {
            return faker("city")
        }

        if (lastPart == "country") {
            return faker("country")
        }

        if (lastPart == "company") {
            return faker("company")
        }

        if (nameParts.contains("zip") || nameParts.contains("postcode") || nameParts.contains("postal")) {
            return faker("postcode")
        }

        if (nameParts.contains("address")) {
            return faker("address")
        }

        // "image" plus "url" has to be tested before the plain "url" rule, or image URLs would get
        // url.
        if (nameParts.contains("image") && nameParts.contains("url")) {
            return faker("imageUrl")
        }

        if (nameParts.contains("url")) {
            return faker("url")
        }

        // The fake password is wrapped in bcrypt(), so the stored value is a hash.
        if (nameParts.contains("password")) {
            return "bcrypt(${faker("password")})"
        }

        // Str is registered in usages, so the expression uses whatever short name the template
        // assigns.
        if (nameParts.contains("token")) {
            return "${fileTemplate.usages.add("Illuminate\\Support\\Str")}::random(10)"
        }

        if (nameParts.contains("street")) {
            return faker("streetName")
        }

        if (nameParts.contains("text")) {
            return faker("text")
        }

        // Type-based values apply only when no name rule matched. Decimal and float columns both
        // get randomFloat.
        if (field.type.isInt) {
            return faker("randomNumber")
        }

        if (field.type.isDecimal) {
            return faker("randomFloat")
        }

        if (field.type.isFloat) {
            return faker("randomFloat")
        }

        if (field.type.isBoolean) {
            return faker("boolean")
        }

        if (field.type.isArray) {
            return faker("words")
        }

        return faker("word")
    }
}
