/*
 * Generates IDE helper PHP stub code for one Eloquent model: a model class with typed properties
 * and virtual methods, a per-model query builder class, a per-model collection class, an optional
 * collection proxy class and factory helper methods. The fields computed at construction collect
 * the real model's methods, its accessor and Attribute methods, and its relations, and the create
 * methods read them later. addCode places each generated class into the matching namespace map.
 * Field, attribute and relation properties go to inPlaceModelClass only inside createModelClass,
 * so renderInPlacePhpDoc finds them only after addCode has run.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getDeclaredReturnClassFqn
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getPublicMethods
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.database.models.DatabaseTable
import com.selvotec.plugin.eloquent.meta.scope.EloquentModelScope
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.PhpClassMethodsFetch
import com.selvotec.plugin.helperCodeGeneration.eloquent.methods.CollectionChunkMethod
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentModelRelation
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassMixin
import com.selvotec.plugin.helperCodeGeneration.methods.ClassPhpDocTag
import com.selvotec.plugin.helperCodeGeneration.methods.ClassProperty
import com.selvotec.plugin.helperCodeGeneration.methods.ExistingMethod
import com.selvotec.plugin.helperCodeGeneration.methods.NamespaceCode
import com.selvotec.plugin.helperCodeGeneration.methods.NamespacesMap
import com.selvotec.plugin.helperCodeGeneration.methods.ParentClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.virtual.VirtualMethod
import com.selvotec.plugin.packages.has_many_deep.EloquentHasManyDeepPackage
import com.selvotec.plugin.packages.isPackageEnabled
import com.lorlalin.plugin_pack.strings.capitalize
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

/**
 * Each instance covers exactly one model, described by info, with an optional database table whose
 * columns become properties and where methods.
 */
class ModelHelperCode(
    private val settings: LaravelIdeaSettings,
    private val info: EloquentInfo,
    private val table: DatabaseTable?,
    private val context: EloquentHelperCodeContext
) {
    private val modelClass = info.modelClass
    private val queryBuilderFqn = context.getBuilderFqn(modelClass)
    private val collectionFqn = context.getCollectionFqn(modelClass)
    private val collectionProxyFqn = EloquentSpecificClasses.getCollectionProxyFqn(modelClass).toFqn()
    /**
     * Proxy classes and proxy properties are generated only when the personal setting is on and
     * the settings also report collection proxies as available.
     */
    private val createCollectionProxies = settings.personalSettings().helperCode.modelsCreateHighOrderCollectionProxies && settings.isCollectionProxiesAvailable
    private val scopes: List<EloquentModelScope> = info.scopes
    private val fieldTypes = ModelHelperFieldTypes(settings, info, context)
    /**
     * True only when the docs target is not "helper", the model is not from vendor, and a real PHP
     * class exists; then inPlaceModelClass receives the field, attribute and relation properties
     * instead of the helper model class.
     */
    private val writeIntoModel = settings.personalSettings().helperCode.modelsDocsTarget != "helper" && info.isNotFromVendor(settings) && info.realModelClass != null
    private val inPlaceModelClass = if (writeIntoModel) ClassCode(NamespaceCode(modelClass.namespace), modelClass.className, ParentClassCode.EMPTY, false) else null

    /**
     * Stays null when the model has no real PHP class, which leaves eloquentSpecificMethods and
     * every list derived from it empty.
     */
    private val eloquentClassesFetch = info.realModelClass?.let { phpClass ->
        PhpClassMethodsFetch(
            phpClass, setOf(
                "\\Eloquent",
                EloquentSpecificClasses.eloquentModelClass.value,
                "\\Sushi\\Sushi"
            )
        )
    }
    /**
     * Keyed by method name; if two fetched methods share a name, associateBy keeps the last one.
     */
    private val eloquentSpecificMethods = eloquentClassesFetch?.nonPrivateDynamicMethods?.associateBy { it.name } ?: emptyMap()
    /**
     * Legacy accessors named get…Attribute with no parameters, for example getFullNameAttribute(),
     * sorted by MethodNameOrder.
     */
    private val attributeMethods = eloquentSpecificMethods
        .filter { (methodName, method) -> methodName.startsWith("get") && methodName.endsWith("Attribute") && method.parameters.isEmpty() }
        .values.sortedWith(MethodNameOrder())
    /**
     * Methods whose declared return class is the Attribute class, ordered by their map key through
     * PairKeyOrder.
     */
    private val newAttributeMethods = eloquentSpecificMethods
        .filter { (_, m) -> m.getDeclaredReturnClassFqn() == EloquentSpecificClasses.newAttributeClassFqn.value }
        .toList().sortedWith(PairKeyOrder()).map { it.second }
    /**
     * Direct relations come from createFromMethod, attached relations come from the eloquent
     * service, and associateBy keeps the last entry per name, so an attached relation replaces a
     * method relation of the same name.
     */
    private val relationMethods = run {
        val primaryKey = info.primaryKey
        val allRelationMethods = eloquentSpecificMethods.mapNotNull { (_, method) ->
            EloquentModelRelation.createFromMethod(method, context.eloquentModelChecker, primaryKey)
        }
        val attachedRelations = settings.eloquentService.externalRelations[info.modelClass].orEmpty()
        val resultsMap = (allRelationMethods + attachedRelations).associateBy { it.name }

        // Detects wrapper methods such as owner() { return $this->user(); } where user is already
        // a known relation, and yields a copy of that relation renamed to the wrapper's name.
        val possiblyClonedRelations = eloquentSpecificMethods.mapNotNull { (methodName, method) ->
            // only methods without a declared type or returning eloquent relations
            if (method.declaredType.isEmpty || method.declaredType.types.any { it.startsWith("\\Illuminate\\Database\\Eloquent\\Relations\\") }) {
                // only methods with single "return $this->relatedMethod" like expression
                val allReturns = PsiTreeUtil.findChildrenOfType(method, PhpReturn::class.java)
                // Exactly one return statement anywhere under the method, nested closures
                // included; a method with more than one return is not treated as a wrapper.
                if (allReturns.size == 1) {
                    val allVariables = PsiTreeUtil.findChildrenOfType(allReturns.first().argument, Variable::class.java)
                    // Keeps only names of method calls made directly on $this, e.g. "user" for
                    // $this->user()->latest().
                    val calledMethods = allVariables.mapNotNull { if (it.name == "this") it.parent as? MethodReference else null }.mapNotNull { it.name }

                    // only expressions calling a direct relation method of this model
                    val calledRelationMethod = calledMethods.firstOrNull { resultsMap.containsKey(it) }
                    if (calledRelationMethod != null) {
                        val relation = resultsMap[calledRelationMethod]
                        if (relation != null) {
                            // only methods without parameters
                            if (method.parameters.isEmpty()) {
                                relation.cloneWithNewName(methodName)
                            } else null
                        } else null
                    } else null
                } else null
            } else null
        }

        // Relation sources and cloned wrappers only add names that are not already in resultsMap,
        // so direct and attached relations always win; a wrapper that createFromMethod already
        // recognised is not cloned again.
        val add = context.relationSources.flatMap { it.getModelRelations(info, context) } + possiblyClonedRelations
        (resultsMap.values + add.filter { !resultsMap.containsKey(it.name) })
            .sortedWith(RelationNameOrder())
    }

    /**
     * The model class is registered first with the Eloquent model as its parent, then the builder
     * and collection classes, the proxy class when enabled, and finally the factory methods, which
     * need the model class code created here.
     */
    fun addCode(namespaces: HelperCodeNamespaces) {
        val modelClassCode = namespaces.models.addClass(modelClass, ParentClassCode.createClass(EloquentSpecificClasses.eloquentModelClass))
        createModelClass(modelClassCode)

        createBuilderClass(namespaces.builders)
        createCollectionClass(namespaces.builders)
        if (createCollectionProxies) createCollectionProxyClass(namespaces.collectionProxies)
        addFactoryStuff(modelClassCode, namespaces.factories)
    }

    /**
     * Returns null when the docs are not written into the model, the real class is missing, or no
     * PHPDoc lines were produced; each part renders its own code before the lines are read.
     */
    fun renderInPlacePhpDoc(): ModelHelperInlinePhpDocs? {
        if (inPlaceModelClass == null) return null
        val realModelClass = info.realModelClass ?: return null
        inPlaceModelClass.parts.forEach { it.addCode() }
        val lines = inPlaceModelClass.phpDocCode.toList()
        if (lines.isNotEmpty()) {
            return ModelHelperInlinePhpDocs(realModelClass, lines)
        } else return null
    }

    /**
     * Builder method names that createBuilderClass does not redeclare, so the generated builder
     * leaves them to its parent class.
     */
    private val directQueryBuilderMethods = setOf(
        "insert", "insertOrIgnore", "insertGetId", "insertUsing", "insertOrIgnoreUsing",
        "getBindings",
        "toSql",
        "dump", "dd",
        "exists", "doesntExist",
        "count", "min", "max", "avg", "average", "sum",
        "getConnection"
    )

    /**
     * Properties go to moduleClassObject, which is inPlaceModelClass when writing into the model,
     * while count properties, virtual methods, tags and the mixin always go to the helper model
     * class.
     */
    private fun createModelClass(modelClass: ClassCode): ClassCode {
        val moduleClassObject = inPlaceModelClass ?: modelClass
        // The column comment becomes the property text, or an empty text when the column has none.
        table?.fields?.forEach { ClassProperty(moduleClassObject, it.name, fieldTypes.getFieldPhpDocType(it), text = it.comment ?: "") }
        info.attributes.forEach { ClassProperty(moduleClassObject, it.name, it.types, it.isReadOnly, text = "attribute") }
        val modelSettings = settings.personalSettings().helperCode
        relationMethods.forEach { method ->
            if (method.isMany) {
                // Example: a posts relation to \App\Post written into the model gives
                // "\Illuminate\Database\Eloquent\Collection<int, \App\Post>" and "\App\Post[]"; in
                // the helper file the model's own collection class is used instead, and the plain
                // Collection when the related class is the base model.
                val propTypes = listOf(
                    if (writeIntoModel) "\\Illuminate\\Database\\Eloquent\\Collection<int, ${method.relatedModelClass}>"
                    else if (method.relatedModelClass == EloquentSpecificClasses.eloquentModelClass) "\\Illuminate\\Database\\Eloquent\\Collection"
                    else context.getCollectionFqn(method.relatedModelClass).value,
                    method.relatedModelClass + "[]"
                )
                ClassProperty(moduleClassObject, method.name, propTypes)
                if (modelSettings.modelsAddCountProperties) {
                    // A relation named blogPosts yields a read-only int property blog_posts_count.
                    ClassProperty(modelClass, "${fromCamelToSnakeCase(method.name)}_count", listOf("int"), readOnly = true)
                }
            } else {
                // A single relation is nullable only when its local column exists in the table and
                // is nullable; no local field, no table or an unknown column gives false.
                val nullable = method.localFieldName?.let { table?.getFieldByName(it) }?.nullable ?: false
                ClassProperty(moduleClassObject, method.name, context.getFinalFieldTypes(listOf(method.relatedModelClass.value), nullable))
            }

            // A relation named query is skipped because query is redeclared below as a static
            // builder method; for a related base model the builder type is left out, since no
            // per-model builder exists for it.
            if (modelSettings.modelsAddRelationMethods && method.name != "query") {
                if (method.relatedModelClass != EloquentSpecificClasses.eloquentModelClass) {
                    VirtualMethod(modelClass, method.name, listOf(method.relationClassFqn.value, context.getBuilderFqn(method.relatedModelClass).value))
                } else {
                    VirtualMethod(modelClass, method.name, listOf(method.relationClassFqn.value))
                }
            }
        }

        // Static entry points of the base model are redeclared so that they return this model's
        // builder class and keep their own static flag.
        val modelStaticMethodsToOverride = setOf("query", "newQuery", "newModelQuery", "on", "onWriteConnection", "with")
        context.eloquentModelClass.ownMethods.filter { modelStaticMethodsToOverride.contains(it.name) }.forEach { method ->
            ExistingMethod(modelClass, method, listOf(queryBuilderFqn.value), isStatic = method.isStatic)
        }
        // Increment and decrement are redeclared with a null type list instead of a list of return
        // types.
        listOf("increment", "decrement").forEach { methodName ->
            context.eloquentModelClass.findMethodByName(methodName)?.let { method ->
                ExistingMethod(modelClass, method, null, isStatic = method.isStatic)
            }
        }
        // A static-style all($columns = ['*']) typed as this model's collection and an array of
        // this model.
        VirtualMethod(modelClass, "all", listOf(collectionFqn.value, "${this.modelClass}[]"), true, "\$columns = ['*']")

        // Links where this table owns the foreign key, then links pointing at it, each written as
        // a PHPDoc tag only when such keys exist.
        table?.getForeignString(true)?.let { ownLinks -> ClassPhpDocTag(modelClass, "ownLinks", ownLinks) }
        table?.getForeignString(false)?.let { foreignLinks -> ClassPhpDocTag(modelClass, "foreignLinks", foreignLinks) }
        ClassMixin(modelClass, queryBuilderFqn, true)
        return modelClass
    }

    /**
     * Returns null when no key matches the own flag; keys whose target table has no known model
     * are dropped, and each kept key becomes "column,ModelFqn,foreignColumn", e.g.
     * "user_id,\App\User,id", with entries joined by "|".
     */
    private fun DatabaseTable.getForeignString(own: Boolean) = foreignKeys.filter { it.own == own }.ifEmpty { null }?.mapNotNull { key ->
        context.tableToInfos[key.table]?.let { model ->
            "${key.column},${model.modelClass},${key.foreignColumn}"
        }
    }?.joinToString("|")

    /**
     * Each table column adds a where-method taking $value and returning this builder, unless the
     * shared builder methods already hold a method with that name.
     */
    private fun createBuilderClass(namespaces: NamespacesMap) {
        val builderClass = namespaces.addClass(queryBuilderFqn, ParentClassCode.createClass(context.builderClasses.getBaseClassForUtil(modelClass)))
        table?.fields?.map { it.getWhereMethodName() }
            ?.filter { methodName -> context.builderMethods.methodsWithNames.none { it.first == methodName } }
            ?.forEach { methodName -> VirtualMethod(builderClass, methodName, listOf(queryBuilderFqn.value), false, "\$value") }

        // Every shared builder method except the direct ones is redeclared here with
        // model-specific return types.
        context.builderMethods.methodsWithNames
            .filter { (methodName, _) -> !directQueryBuilderMethods.contains(methodName) }
            .forEach { (methodName, method) ->
                when (methodName) {
                    "cursor" -> ExistingMethod(builderClass, method, listOf(collectionFqn.value, "${modelClass}[]"))
                    "find" -> ExistingMethod(builderClass, method, listOf(modelClass.value, "null", collectionFqn.value, "${modelClass}[]"))
                    "paginate" -> ExistingMethod(builderClass, method, listOf("Illuminate\\Pagination\\LengthAwarePaginator", "${modelClass}[]", collectionFqn.value))
                    "simplePaginate" -> ExistingMethod(builderClass, method, listOf("Illuminate\\Pagination\\Paginator", "${modelClass}[]", collectionFqn.value))
                    "findSole" -> ExistingMethod(builderClass, method, listOf(modelClass.value))
                    "findOr", "findOrFail", "findOrNew" -> ExistingMethod(builderClass, method, listOf(modelClass.value, collectionFqn.value, "${modelClass}[]"))
                    else ->
                        if (methodName.startsWith("first")) {
                            // firstOr… methods such as firstOrFail return the model without null,
                            // while other first… methods such as firstWhere may also return null.
                            ExistingMethod(builderClass, method, if (methodName.startsWith("firstOr")) listOf(modelClass.value) else listOf(modelClass.value, "null"))
                        } else {
                            // The remaining methods are typed from the builder's inferred types: a
                            // collection or lazy collection becomes this model's collection (pluck
                            // excluded), the base model becomes this model, a base model array
                            // becomes this model's array, and anything else is not redeclared.
                            val methodTypes = context.builderMethods.getType(methodName, method)
                            if ((methodTypes.contains("\\Illuminate\\Database\\Eloquent\\Collection") || methodTypes.contains("\\Illuminate\\Support\\LazyCollection")) && methodName != "pluck") {
                                ExistingMethod(builderClass, method, listOf(collectionFqn.value, "${modelClass}[]"))
                            } else if (methodTypes.contains(EloquentSpecificClasses.eloquentModelClass.value)) {
                                ExistingMethod(builderClass, method, listOf(modelClass.value))
                            } else if (methodTypes.contains(EloquentSpecificClasses.eloquentModelClass + "[]")) {
                                ExistingMethod(builderClass, method, listOf("${modelClass}[]"))
                            }
                        }
                }
            }

        // Scopes become builder methods under the scope name with their first parameter skipped,
        // each returning this builder.
        scopes.forEach { scope ->
            ExistingMethod(builderClass, scope.method, listOf(queryBuilderFqn.value), newName = scope.name, skipFirstParameter = true)
        }
    }

    /**
     * Only selected public methods of the Eloquent collection are redeclared, with this model in
     * their return types; the rest are inherited unchanged.
     */
    private fun createCollectionClass(namespaces: NamespacesMap) {
        val collectionClass = namespaces.addClass(collectionFqn, ParentClassCode.createClass(context.collectionClasses.getBaseClassForUtil(modelClass)))
        val oneModelReturns = setOf("first", "find", "firstWhere", "get", "last", "pull")
        val strictOneModelReturns = setOf("firstOrFail", "getOrPut", "sole")
        val modelOrCollectionReturns = setOf("pop", "shift", "random")
        context.eloquentCollectionClass.getPublicMethods().forEach { method ->
            val methodName = method.name
            when {
                methodName == "all" -> ExistingMethod(collectionClass, method, listOf("${modelClass}[]"))
                // chunk is handled by its own method type because its result nests collections of
                // this model.
                methodName == "chunk" -> CollectionChunkMethod(collectionClass, modelClass.value, method)
                oneModelReturns.contains(methodName) -> ExistingMethod(collectionClass, method, listOf(modelClass.value, "null"))
                strictOneModelReturns.contains(methodName) -> ExistingMethod(collectionClass, method, listOf(modelClass.value))
                // These methods get two return types, this model or $this.
                modelOrCollectionReturns.contains(methodName) -> ExistingMethod(collectionClass, method, listOf(modelClass.value, thisReturnString))
            }
        }

        // Each proxy name becomes a read-only property on the collection, typed as this model's
        // proxy class.
        if (createCollectionProxies) {
            context.collectionProxyNames.forEach { property -> ClassProperty(collectionClass, property, listOf(collectionProxyFqn.value), readOnly = true) }
        }
    }

    /**
     * Table columns and single relations become proxy properties typed as the model collection or
     * mixed, and the chosen instance methods become proxy methods returning the model collection.
     */
    private fun createCollectionProxyClass(namespaces: NamespacesMap) {
        val collectionProxyClass = namespaces.addClass(collectionProxyFqn)
        table?.fields?.forEach { ClassProperty(collectionProxyClass, it.name, listOf(collectionFqn.value, "mixed")) }
        relationMethods.filter { !it.isMany }.forEach { ClassProperty(collectionProxyClass, it.name, listOf(collectionFqn.value, "mixed")) }

        val hasManyDeepPackageInstalled = settings.isPackageEnabled(EloquentHasManyDeepPackage::class.java)
        // Scope methods, accessors, set…Attribute mutators, relations and the builder and
        // collection factory methods are left off the proxy.
        val dontInclude = (
            (scopes.map { it.method } + attributeMethods + newAttributeMethods).map { it.name }.asSequence() +
                eloquentSpecificMethods.keys.filter { it.startsWith("set") && it.endsWith("Attribute") } +
                relationMethods.map { it.name } +
                sequenceOf("newEloquentBuilder", "newCollection")
            ).toSet()
        // Static methods and methods starting with boot or initialize are also left out, as are
        // methods declared in the has-many-deep package when that package is enabled.
        listOf(eloquentSpecificMethods.values.filter { method ->
            dontInclude.contains(method.name).not() &&
                !method.name.startsWith("boot") && !method.name.startsWith("initialize") && !method.isStatic &&
                (!hasManyDeepPackageInstalled || !(method.containingClass?.fqn?.startsWith("\\Staudenmeir\\EloquentHasManyDeep\\") ?: false))
        }).flatten().forEach { ExistingMethod(collectionProxyClass, it, listOf(collectionFqn.value)) }

        // Only these instance methods of the base model are added to the proxy.
        val usefulModelMethods = setOf("delete", "update", "fill", "increment", "decrement", "save", "touch", "refresh", "dd")
        context.eloquentModelClass.methods
            .filter { usefulModelMethods.contains(it.name) && it.isStatic.not() }
            .forEach { ExistingMethod(collectionProxyClass, it, listOf(collectionFqn.value)) }
    }

    /**
     * Does nothing unless the framework supports class factories, a public static factory()
     * declared in a class named HasFactory is found, and the factory map has an entry for this
     * model.
     */
    private fun addFactoryStuff(modelClass: ClassCode, factoriesNamespaces: NamespacesMap) {
        if (!settings.frameworkVersion().supportsClassFactories()) return
        val hasFactoryTraitMethod = info.phpClasses
            .mapNotNull { it.findMethodByName("factory") }
            .filter { it.isStatic && it.modifier.isPublic }
            .firstOrNull { it.containingClass?.name == "HasFactory" } ?: return
        val factoryPhpClass = context.factoryMap[this.modelClass] ?: return

        val factoryClass = factoryPhpClass.getFqnObject()
        ExistingMethod(modelClass, hasFactoryTraitMethod, listOf(factoryClass.value), isStatic = true)

        // The factory class is generated only when relations exist; a single relation other than
        // HasOne named author yields forAuthor($attributes = []), while a many relation or a
        // HasOne named comments yields hasComments($count = 1, $attributes = []), both returning
        // $this.
        if (relationMethods.isNotEmpty()){
            val factoryClassCode = factoriesNamespaces.addClass(factoryClass, ParentClassCode.createClass(EloquentSpecificClasses.factoryFqn))
            relationMethods.forEach { relation ->
            if (!relation.isMany && relation.relationClassFqn != EloquentSpecificClasses.hasOneRelationFqn) {
                VirtualMethod(factoryClassCode, "for"+capitalize(relation.name), listOf("\$this"), false, "\$attributes = []")
            } else {
                VirtualMethod(factoryClassCode, "has"+capitalize(relation.name), listOf("\$this"), false, "\$count = 1, \$attributes = []")
            }
        }

        }
    }

    companion object {
        /**
         * Used as a return type for the collection methods pop, shift and random.
         */
        private const val thisReturnString = "\$this"
        const val modelsFilePrefix = "_ide_helper_models"
        const val buildersFilePrefix = "_ide_helper_model_builders"
        const val collectionProxiesFilePrefix = "_ide_helper_model_collection_proxies"
        const val factoriesFilePrefix = "_ide_helper_model_factories"
    }
}
