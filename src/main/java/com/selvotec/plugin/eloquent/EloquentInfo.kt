/*
 * Collects what the plugin knows about one Eloquent model from its Fqn and every PhpClass declared
 * under that name, including classes in files whose name starts with "_". Fields, relations,
 * attributes and scopes are read from @property and @property-read doc tags and from the methods
 * of the single class chosen as realModelClass. Most of these values are computed lazily, once per
 * instance. Table name, primary key, timestamp and soft-delete columns, and builder and collection
 * classes come from fields, constants, PHP attributes and overridden methods, each with a
 * fallback. The companion object builds instances from the PhpIndex and holds the tag predicates
 * that decide which doc properties count as fields.
 */
package com.selvotec.plugin.eloquent

import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocPropertyTag
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getEloquentRelationFieldNameFromFqn
import com.selvotec.plugin.common.getEloquentTableNameFromFqn
import com.selvotec.plugin.common.getFieldNameFromTable
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.isMixed
import com.selvotec.plugin.common.isPrimitive
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.helpers.getAllEloquentModels
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getParameterByIndexOrName
import com.selvotec.plugin.common.helpers.getRecursiveFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getReturnClassFqn
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringKeys
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isEloquentScope
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.common.stringValues.deepStringValueResolver
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.attribute.EloquentAttributeHelper
import com.selvotec.plugin.eloquent.meta.attribute.EloquentAttributeProperty
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.eloquent.meta.field.EloquentPhpDocPropertyField
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation
import com.selvotec.plugin.eloquent.meta.relation.PsiEloquentRelation
import com.selvotec.plugin.eloquent.meta.scope.EloquentModelScope
import com.selvotec.plugin.extension.referenceResolvers.HelperCodeReferenceResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.PhpClassMethodsFetch

/**
 * Instances come only from create, which rejects an empty class list, so phpClasses.first() in
 * guessTableName always has an element. Equality and hash use modelClass alone.
 */
class EloquentInfo private constructor(
    val modelClass: Fqn,
    val phpClasses: Collection<PhpClass>,
) : EloquentModelMeta {


    /**
     * Handed with realModelClass to PhpClassMethodsFetch when it collects the non-private dynamic
     * methods that feed attributes and scopes.
     */
    private val baseClasses = setOf(
        "\\Eloquent",
        EloquentSpecificClasses.eloquentModelClass.value,
        "\\Sushi\\Sushi",
    )

    val fields: List<EloquentField> by lazy {
        getFields(::isFieldOrProperty)
    }

    /**
     * Searches only the filtered lazy list, so a tag rejected by isEloquentField is never found
     * here; orderedFieldsBase relies on this for its doc-ordered part.
     */
    fun findFieldByName(name: String): EloquentField? {
        return fields.firstOrNull { it.name == name }
    }

    // Classes from files whose name starts with "_" are skipped
    val realModelClass: PhpClass? by lazy {
        // A class whose containing file is null is kept, because null != true.
        val realPhpClasses = phpClasses.filter { it.containingFile?.name?.startsWith("_") != true }
        // With several candidates, the choice is delegated to
        // HelperCodeReferenceResolver.filterCandidates, and the result is null if that filter
        // leaves nothing.
        when (realPhpClasses.size) {
            0 -> null
            1 -> realPhpClasses.first()
            else -> HelperCodeReferenceResolver.filterCandidates(realPhpClasses).firstOrNull()
        }
    }

    /**
     * When two relations share a name, associateBy keeps the last one.
     */
    val relations: Map<String, PsiEloquentRelation> by lazy {
        relationsList().associateBy { it.name }
    }

    /**
     * Keeps non-scalar doc properties that have a same-named method on realModelClass. It is empty
     * when realModelClass is null.
     */
    fun relationsList(): Collection<PsiEloquentRelation> {
        return phpClasses.flatMap { phpClass ->

            (phpClass.fields.filterIsInstance<PhpDocProperty>())
        }
            .filter {
                // Properties declared on classes named Model or Builder, or on no class at all,
                // are excluded.
                !PhpType.isScalar(it.type, it.project) &&
                        (it.containingClass?.name?.let { name -> name !in listOf("Model", "Builder") } == true)
            }
            .mapNotNull {
                val relationMethod = realModelClass?.findMethodByName(it.name) ?: return@mapNotNull null
                PsiEloquentRelation(it.name, relationMethod, it)
            }
    }

    /**
     * Keyed by method name, so a later method with the same name replaces an earlier one. It is
     * empty when there is no realModelClass.
     */
    private val modelNonPrivateMethods: Map<String, Method> by lazy {
        getEloquentClassesFetch()?.nonPrivateDynamicMethods?.associateBy { it.name }.orEmpty()
    }

    /**
     * Keeps only methods for which getAttributeMeta returns metadata, then sorts them by attribute
     * name.
     */
    val attributes: List<EloquentAttributeProperty> by lazy {
        modelNonPrivateMethods.values
            .mapNotNull {
                EloquentAttributeHelper.getAttributeMeta(it)
            }
            .sortedBy { it.name }
    }

    private fun getEloquentClassesFetch(): PhpClassMethodsFetch? {
        return realModelClass?.let { PhpClassMethodsFetch(it, baseClasses) }
    }

    /**
     * This is a getter rather than lazy, so the filter and sort run again on every access.
     */
    val scopes: List<EloquentModelScope> get() {
        return this.modelNonPrivateMethods
            .filter { it.value.isEloquentScope() }
            .map { EloquentModelScope(EloquentModelScope.getScopeName(it.value), it.value) }
            .sortedBy { it.name }
    }

    /**
     * Settings are taken from the project of the first class.
     */
    fun guessTableName(stringValueResolver: StringValueResolver = deepStringValueResolver, depth: Int = 0): StringValue {
        return guessTableName(LaravelIdeaSettings.getInstance(phpClasses.first().project), stringValueResolver, depth)
    }

    /**
     * The order of precedence is the per-model table configured in settings, then $table or the
     * table attribute, then a name derived from the Fqn. The derived form receives false when any
     * class declares pivotParent.
     */
    fun guessTableName(settings: LaravelIdeaSettings, stringValueResolver: StringValueResolver = deepStringValueResolver, depth: Int = 0): StringValue {
        val custom = settings.dynamicConfig.eloquentModelTables[modelClass]
        if (custom != null) {
            return StringValue(custom)
        }

        val result = getCustomTableName(stringValueResolver, depth)

        if (result != null) {
            return result
        }

        val pivot = phpClasses.any { it.findFieldByName("pivotParent", false) != null }

        return StringValue(modelClass.value.getEloquentTableNameFromFqn(!pivot))
    }

    /**
     * Prefers the default value of $table and otherwise uses the first table attribute's argument,
     * given either at index 0 or by the name "name". The result carries clazz as a dependency, and
     * it is null when the resolver yields nothing.
     */
    private fun getCustomTableName(stringValueResolver: StringValueResolver = deepStringValueResolver, depth: Int = 0): StringValue? {
        val clazz = realModelClass ?: return null

        val field = clazz.findFieldByName("table", false)?.defaultValue
            ?: clazz.getAttributes(EloquentSpecificAttributes.tableAttributeFqn.value).let {
                it
                    .firstOrNull()
                    ?.getParameterByIndexOrName(0, "name")
            }
            ?: return null


        val result = stringValueResolver.recursiveGet(field, depth)?.addDeps(listOf(clazz))
        return result
    }

    /**
     * Uses the default resolver at depth 0. When a custom table name resolves, its field name plus
     * "_id" is returned; otherwise the name is derived from fqn.
     */
    val relationFieldName: String get() {
        val customTableName = getCustomTableName()
            ?: return fqn.getEloquentRelationFieldNameFromFqn()
        return customTableName.value.getFieldNameFromTable() + "_id"
    }

    /**
     * For "author.company", "author" is looked up in this model's relations and "company" in the
     * relations of author's classInfo. Any missing segment makes the whole call return null
     * through the non-local return.
     */
    fun getRelationByPath(path: String): EloquentRelation? {
        return path.split(".").fold<_, EloquentRelation?>(null) { acc, it ->
            val result = if (acc == null) relations[it] else acc.classInfo()?.relations?.get(it)
            result ?: return null
        }
    }

    /**
     * The first class whose primaryKey default resolves to a string wins; otherwise the value is
     * "id".
     */
    override val primaryKey: String get() {

        return phpClasses.firstNotNullOfOrNull { it.findFieldByName("primaryKey", false)?.defaultValue?.getStringValue()?.value }
            ?: "id"
    }

    override val fqn: Fqn get() = modelClass

    /**
     * These four orderings differ only in the tag predicate passed to orderedFieldsBase.
     */
    override fun orderedFieldsAndProperties(): List<EloquentField> = orderedFieldsBase(::isFieldOrProperty)
    override fun orderedFields(): List<EloquentField> = orderedFieldsBase(::isField)
    fun orderedProperties(): List<EloquentField> = orderedFieldsBase(::isProperty)
    fun orderedFieldsWithoutFilter(): List<EloquentField> = orderedFieldsBase(::isFieldWithoutFilter)

    /**
     * Doc tags come first, in class order and then tag order, deduplicated by name. Each is mapped
     * through findFieldByName, so tags outside the lazy fields list are dropped. Fields from
     * getFields whose names are not already present are appended after them.
     */
    private fun orderedFieldsBase(predicate: (PhpDocPropertyTag, EloquentInfo) -> Boolean): List<EloquentField> {
        val docFields = phpClasses
            .flatMap { it.docComment?.propertyTags.orEmpty() }
            .filter { predicate(it, this) }
            .mapNotNull { it.property }
            .filter { it.name.isNotEmpty() }
            .distinctBy { it.name }
            .mapNotNull { findFieldByName(it.name) }

        return docFields + getFields(predicate).filter { it.name !in docFields.map { it.name } }
    }

    /**
     * Reads PhpDocProperty members of each class and keeps those whose parent tag passes the
     * predicate; for a repeated name, the first one is kept.
     */
    private inline fun getFields(predicate: (PhpDocPropertyTag, EloquentInfo) -> Boolean): List<EloquentField> {

        return phpClasses
            .flatMap { it.fields.filterIsInstance<PhpDocProperty>() }
            .filter { (it.parent as? PhpDocPropertyTag)?.let { predicate(it, this) } ?: false }
            .filter { it.name.isNotEmpty() }
            .distinctBy { it.name }
            .map { EloquentPhpDocPropertyField(it.name, it) }
            .toList()
    }

    /**
     * Relations follow doc-tag order, and any relationsList entries not already named are
     * appended. Unlike realModelClass, the method lookup here skips classes whose file is null,
     * because null == false fails.
     */
    override fun orderedRelations(): List<EloquentRelation> {

        val docRelations = phpClasses.flatMap { phpClass ->
            (phpClass.docComment?.propertyTags.orEmpty()).mapNotNull { propertyTag ->
                val property = propertyTag.property ?: return@mapNotNull null
                // Scalar-typed properties never become relations.
                if (!PhpType.isScalar(property.type, phpClass.project)) {
                    val relationMethod = phpClasses
                        .filter { it.containingFile?.name?.startsWith("_") == false }
                        .firstNotNullOfOrNull { it.findMethodByName(property.name) } ?: return@mapNotNull null
                    PsiEloquentRelation(property.name, relationMethod, property)
                } else null
            }
        }

        return docRelations + relationsList().filter { it.name !in docRelations.map { it.name } }
    }

    /**
     * Maps the local field of each single, non-outside relation with known method info to that
     * relation. If two relations share a local field, the last one wins.
     */
    override val relationsFieldMap: Map<String, EloquentRelation> get() {
        return orderedRelations()
            .filter { !it.isMulti() }
            .mapNotNull { it to (it.relationMethodInfo(this) ?: return@mapNotNull null) }
            .filter { !it.second.outside }
            .associate { it.second.localField to it.first }
    }


    /**
     * An empty list returns this model; any unknown relation name returns null.
     */
    fun getDeepRelationsEloquentInfo(relations: List<String>): EloquentInfo? {
        var current = this
        for (relation in relations) {
            current = current.relations[relation]?.classInfo() ?: return null
        }
        return current
    }

    /**
     * The result is false only when $timestamps defaults to a constant whose text is not exactly
     * "true", for example false. A missing field or a non-constant default yields true.
     */
    override fun hasTimestamps(): Boolean {
        return (realModelClass
            ?.findFieldByName("timestamps", false)
            ?.defaultValue as? ConstantReference)
            ?.let { it.text == "true" } != false
    }

    override val createdAtFieldName: String get() = getConstDateFieldName("CREATED_AT", "created_at")
    override val updatedAtFieldName: String get() = getConstDateFieldName("UPDATED_AT", "updated_at")
    override fun hasSoftDeletes(): Boolean = phpClasses.any { it.findMethodByName("bootSoftDeletes") != null }
    override val softDeletedFieldName: String get() = getConstDateFieldName("DELETED_AT", "deleted_at")

    /**
     * Takes the first matching constant across all classes. With const CREATED_AT = 'created',
     * createdAtFieldName is "created"; if the constant is absent or not a string, the fallback is
     * used.
     */
    private fun getConstDateFieldName(constant: String, fallback: String): String {
        val field = phpClasses
            .mapNotNull { it.findFieldByName(constant, true) }
            .firstOrNull { it.isConstant }

        return field?.defaultValue?.getStringValue()?.value
            ?: fallback
    }

    override val serviceFieldNames: List<String> get() = super.serviceFieldNames

    /**
     * A class counts when its file name does not start with "_" and its in-project path is known
     * and lies outside vendorPathDir. An unknown path makes that class not count.
     */
    fun isNotFromVendor(settings: LaravelIdeaSettings): Boolean = phpClasses.any {
        it.containingFile?.name?.startsWith("_") != true
                && settings.getInProjectPath(it.containingFile)
            ?.startsWith(settings.vendorPathDir) == false
    }

    /**
     * The order of precedence is the custom-builder attribute's first class-constant argument,
     * then $builder unless it is the standard query builder, then the return type of an overridden
     * newEloquentBuilder. The result is null without a realModelClass.
     */
    val baseBuilderClass: String? get() {
        this.realModelClass?.let { modelClass ->
            modelClass
                .attributes
                .firstOrNull { it.fqn == EloquentSpecificClasses.eloquentCustomBuilderAttributeFqn.value }
                ?.getParameter(0)
                ?.let { it as? ClassConstantReference }
                ?.getStaticStringValue()
                ?.getNormalizedNamespace()
                ?.let { return it }


            val builderField = modelClass
                .findFieldByName("builder", false)
                ?.defaultValue
                ?.let { it.getStaticStringValue()?.getNormalizedNamespace() }
                ?.takeIf { !EloquentSpecificClasses.isEloquentQueryBuilderFqn(it) }
            if (builderField != null) return builderField

            val returnMethod = modelClass
                .findMethodByName("newEloquentBuilder")
                ?.takeIf {
                    // Only an override declared outside the base Eloquent model class counts.
                    it.containingClass?.fqn != EloquentSpecificClasses.eloquentModelClass.value
                } ?: return null
            return returnMethod.getReturnClassFqn(PhpIndex.getInstance(returnMethod.project))
        }
        return null
    }

    /**
     * Checks the CollectedBy attribute and the collectionClass property only when the framework
     * version supports them, then falls back to an overridden newCollection.
     */
    fun getBaseCollectionClass(settings: LaravelIdeaSettings): String? {
        with(settings.frameworkVersion()) {
            if (usesCollectionByAttribute()) {
                val result = this@EloquentInfo.realModelClass
                    ?.getAttributes("\\Illuminate\\Database\\Eloquent\\Attributes\\CollectedBy")
                    ?.firstOrNull()
                    ?.parameters
                    ?.firstOrNull()
                // When the attribute exists but its argument has no static string value, the
                // result is null and the later sources are not consulted.
                if (result != null) return result.getStaticStringValue()?.getNormalizedNamespace()

            }

            if (usesCollectionClassProperty()) {
                val result = this@EloquentInfo.realModelClass
                    ?.findFieldByName("collectionClass", false)
                    ?.defaultValue
                    ?.getStaticStringValue()
                    ?.getNormalizedNamespace()
                    ?.takeIf { it != "\\Illuminate\\Database\\Eloquent\\Collection" }

                if (result != null) return result
            }

            val returnMethod = realModelClass
                ?.findMethodByName("newCollection")
                ?: return null
            val containingClass = returnMethod.containingClass ?: return null
            val fromClass = containingClass.getFqnObject()

            // A newCollection declared on the base model or on a class named HasCollection gives
            // null.
            if (fromClass == EloquentSpecificClasses.eloquentModelClass) return null
            if (fromClass.className == "HasCollection") return null
            // A return type is kept only if it looks like a real class Fqn.
            return returnMethod.getReturnClassFqn(settings.phpIndex)
                ?.takeIf { it.looksLikeARealClassFqn() }

        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EloquentInfo

        return modelClass == other.modelClass
    }

    override fun hashCode(): Int {
        return modelClass.hashCode()
    }


    /**
     * This is the union of the string keys in the default array of $casts and in the first array
     * returned by casts(), with duplicates removed.
     */
    private val castsFields: List<String> by lazy {

        val castsField1 = realModelClass
            ?.findFieldByName("casts", false)
            ?.defaultValue
            ?.let { it as? ArrayCreationExpression }
            ?.let { it.getStringKeys() }
            ?: emptyList()


        val castsField2 = realModelClass
            ?.findMethodByName("casts")
            ?.getRecursiveFirstReturningArrayExpression()
            ?.getStringKeys()
            ?: emptyList()

        (castsField1 + castsField2).map { it.key }.distinct()
    }

    private fun isEloquentField(property: PhpDocPropertyTag): Boolean {
        val type = property.type
        return type.isEmpty
                || type.types.any {
            isPrimitive(it)
                    || it.isMixed
                    || dateTypes.contains(it.removePrefix("\\"))
        }
                || castsFields.contains(property.property?.name)
    }

    companion object {
        /**
         * Entries have no leading backslash because isEloquentField strips one before comparing.
         */
        val dateTypes = setOf(
            "Illuminate\\Support\\Carbon",
            "Carbon\\Carbon",
            "Carbon",
            "Carbon\\CarbonImmutable",
            "CarbonImmutable",
            "DateTime",
            "DateTimeImmutable"
        )

        fun create(fqn: Fqn, phpClasses: Collection<PhpClass>): EloquentInfo? {
            if (phpClasses.isEmpty()) return null
            return EloquentInfo(fqn, phpClasses)
        }

        /**
         * Classes are grouped by Fqn, and groups whose classes all sit in files whose name starts
         * with "_", or in no file, are dropped.
         */
        fun getAllFromProject(project: Project): List<EloquentInfo> {
            return PhpIndex.getInstance(project).getAllEloquentModels()
                .groupBy { it.fqn }
                .filter { it.value.any { it.containingFile?.name?.startsWith("_") == false } }
                .mapNotNull { create(Fqn(it.key), it.value) }
        }

        /**
         * Applies the same lookup as primaryKey but to a single class.
         */
        fun getPrimaryKeyFromClass(phpClass: PhpClass): String {
            return phpClass.findFieldByName("primaryKey", false)?.defaultValue?.getStringValue()?.value ?: "id"
        }

        /**
         * Checks only the tag name, so both type and casts are ignored.
         */
        internal fun isFieldWithoutFilter(property: PhpDocPropertyTag, info: EloquentInfo): Boolean {
            return property.name == "@property"
        }

        internal fun isField(property: PhpDocPropertyTag, info: EloquentInfo): Boolean {
            return property.name == "@property" && info.isEloquentField(property)
        }

        internal fun isProperty(property: PhpDocPropertyTag, info: EloquentInfo): Boolean {
            return property.name == "@property-read" && info.isEloquentField(property)
        }

        /**
         * Accepts both tag kinds, as long as isEloquentField also holds.
         */
        internal fun isFieldOrProperty(property: PhpDocPropertyTag, info: EloquentInfo): Boolean {
            return (property.name == "@property" || property.name == "@property-read") && info.isEloquentField(property)
        }
    }
}
