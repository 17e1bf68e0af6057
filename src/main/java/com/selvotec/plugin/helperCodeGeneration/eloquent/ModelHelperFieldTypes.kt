/*
 * Computes the PHPDoc types for an Eloquent model's database fields, letting casts declared on the
 * model replace the column types. Casts are read from the default value of the model's $casts
 * property and, on framework versions that support it, from the array returned by the casts()
 * method; method-call casts are encoded as "Class#operation:param" strings. getFieldPhpDocType
 * looks up a field's cast and resolves it through getCastType. That resolver tries built-in names,
 * then framework cast classes, then class-with-parameter strings, and finally indexed cast
 * classes, whose results are cached in the shared context.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.isCorrectFqn
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.helpers.convertPrimitives
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getRecursiveFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.database.models.DatabaseTableField
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.getAllBefore

/**
 * Casts are collected once at construction, so later changes to the model are not seen by this
 * instance.
 */
class ModelHelperFieldTypes(
    private val settings: LaravelIdeaSettings,
    private val info: EloquentInfo,
    private val context: EloquentHelperCodeContext
) {
    /** Type casts by field name: model casts plus attribute property types */
    private val casts = getModelFieldCasts() + info.attributes.map { it.name to it.propertyType }

    fun getFieldPhpDocType(field: DatabaseTableField): List<String> {

        // Attribute entries are added after the model casts, so a name found in both takes the
        // attribute's property type; fields with no entry return their column types without
        // further processing here.
        val cast = casts[field.name] ?: return field.getTypesForPhpDoc(context)

        var castTypes = getCastType(cast).convertPrimitives()

        // An empty result is possible from getCastType, for example when a cast class's get() has
        // no usable return types.
        if (castTypes.isEmpty()) {
            // the cast yields no types, fall back to the column types
            castTypes = field.getTypesForPhpDoc(context)
        }

        // distinct then sorted makes the output order alphabetical and independent of the order in
        // which casts produced the types.
        return context.getFinalFieldTypes(castTypes, field.nullable).distinct().sorted()
    }

    private fun getModelFieldCasts(): Map<String, String> {
        // Only an array literal default counts; a missing property, a missing real model class or
        // a non-array default all give an empty map.
        val castsFieldValues = info.realModelClass?.findFieldByName("casts", false)?.defaultValue?.let {
            getCastsFromArray(it as? ArrayCreationExpression ?: return@let null)
        } ?: emptyMap()

        // Framework versions without the casts() method rely on the property alone.
        if (!settings.frameworkVersion().hasCastsMethod()) {
            return castsFieldValues
        }

        // The returned array is found by a recursive helper, so an array returned indirectly can
        // still supply casts.
        val castsMethodValues = info.realModelClass?.findMethodByName("casts")?.let {
            it.getRecursiveFirstReturningArrayExpression()
        }?.let {
            getCastsFromArray(it)
        } ?: emptyMap()

        // Map addition lets casts() entries override $casts entries that use the same key.
        return castsFieldValues + castsMethodValues
    }

    /**
     * Converts a PHP casts array to a map of "property" -> "cast type",
     * e.g. 'created_at' => 'datetime'.
     */
    private fun getCastsFromArray(arrayExpression: ArrayCreationExpression): Map<String, String> {
        // Entries whose key is not a static string are dropped, and for duplicate keys toMap keeps
        // the last one.
        return arrayExpression.hashElements.mapNotNull {
            val field = it.key.getStaticStringValue() ?: return@mapNotNull null
            val castElement = it.value
            // A plain string value wins; only when the value is not a static string is a
            // method-call cast tried, and entries matching neither are dropped.
            val cast = castElement.getStaticStringValue() ?: getCastFromMethod(castElement) ?: return@mapNotNull null
            field to cast
        }.toMap()
    }

    /**
     * Convert method call element (new syntax) to more machine-readable signature. Supports:
     * - Illuminate\Database\Eloquent\Casts\AsCollection::of(User::class)
     * - Illuminate\Database\Eloquent\Casts\AsEnumCollection::of(UserState::class)
     * - Illuminate\Database\Eloquent\Casts\AsCollection::using(IdsCast::class)
     */
    private fun getCastFromMethod(value: PhpPsiElement): String? {
        if (value !is MethodReference) {
            return null
        }

        // looking for calls like AsCollection::of or AsCollection::using
        if (value.name !in listOf("of", "using")) {
            return null
        }

        val classFqn = (value.classReference as? ClassReference)?.fqn
            ?: return null

        // The fqn must carry the leading backslash, and calls on classes outside this namespace
        // yield no cast.
        if (!classFqn.startsWith("\\Illuminate\\Database\\Eloquent\\Casts\\")) {
            return null
        }

        // Only the first argument is used, and it must resolve to a static string; otherwise the
        // field gets no cast entry.
        val param = (value.getParameter(0) ?: return null).getStaticStringValue() ?: return null

        // For example, AsCollection::of with an argument value of App\Models\User becomes
        // "\Illuminate\Database\Eloquent\Casts\AsCollection#of:App\Models\User", which getCastType
        // splits back into name, operation and parameter.
        return "$classFqn#${value.name}:$param"
    }

    private fun getFqnParam(parts: List<String>): String? {
        // Returns null when the cast string has no ':' part, which sends callers to their
        // parameterless fallback.
        return parts.getOrNull(1)?.let { it.getNormalizedNamespace() }
    }

    private fun getCastType(cast: String): List<String> {
        // Splits on every colon, so "decimal:2" gives the parts "decimal" and "2", and the
        // precision is ignored.
        val parts = cast.split(':')
        val castParts = parts.first().split("#")
        // Backslashes are trimmed at both ends, which is why the namespace prefix checks below are
        // written without a leading backslash.
        val castName = castParts.first().trim('\\')
        val castOperation = castParts.getOrNull(1)

        // built-in cast types
        when (castName) {
            "numeric",
            "decimal" -> {
                // The context setting decides whether decimals are documented as string only or as
                // string or float.
                if (context.generateDecimalsAsString) {
                    return listOf("string")
                }

                return listOf("string", "float")
            }

            "custom_datetime",
            "date",
            "datetime",
            "timestamp" -> return listOf(context.defaultDateClassFqn)

            "collection" -> return listOf("\\Illuminate\\Support\\Collection")
            "double",
            "real",
            "float" -> return listOf("float")

            "object" -> return listOf("mixed")
            "string" -> return listOf("string")
            "immutable_custom_datetime",
            "immutable_date",
            "immutable_datetime" -> return listOf("\\Carbon\\CarbonImmutable")

            "boolean",
            "bool" -> return listOf("bool")

            "int",
            "integer" -> return listOf("int")

            "array",
            "json" -> return listOf("array")
        }

        // Built-in names are matched on every version; any other cast falls back to mixed on older
        // versions.
        if (!settings.frameworkVersion().supportsEloquentCasts()) {
            // old laravel versions treat unknown cast as mixed
            return listOf("mixed")
        }

        // handle modern types
        if (castName.startsWith("Illuminate\\Database\\Eloquent\\Casts\\")) {
            // Class names in this namespace that are not listed here fall through to the generic
            // class handling below.
            when (castName.removePrefix("Illuminate\\Database\\Eloquent\\Casts\\")) {

                "AsArrayObject",
                "AsEncryptedArrayObject" -> return listOf("\\Illuminate\\Database\\Eloquent\\Casts\\ArrayObject", "null")

                "AsCollection",
                "AsEncryptedCollection" -> {
                    // The string form "...\AsCollection:App\Foo" has no '#', so the operation is
                    // null and the result is a plain Collection despite the parameter.
                    return when (castOperation) {

                        "of" -> getFqnParam(parts)?.let { collectionModelClass ->
                            listOf("\\Illuminate\\Support\\Collection<array-key, $collectionModelClass>", "$collectionModelClass[]", "null")
                        } ?: listOf("\\Illuminate\\Support\\Collection")

                        "using" -> {
                            // With "using", the parameter class itself is the documented type.
                            listOf(getFqnParam(parts) ?: "\\Illuminate\\Support\\Collection")
                        }

                        else -> listOf("\\Illuminate\\Support\\Collection")
                    }
                }

                // the parameter is the enum class of the array items
                "AsEnumArrayObject" -> {
                    // The string form does work here, because only the parameter is read and the
                    // operation is ignored.
                    return getFqnParam(parts)?.let { collectionModelClass ->
                        listOf("\\Illuminate\\Database\\Eloquent\\Casts\\ArrayObject<int, $collectionModelClass>", "$collectionModelClass[]", "null")
                    } ?: listOf("\\Illuminate\\Database\\Eloquent\\Casts\\ArrayObject", "null")
                }

                "AsEnumCollection" -> {
                    return getFqnParam(parts)?.let { collectionModelClass ->
                        listOf("\\Illuminate\\Support\\Collection<int, $collectionModelClass>", "$collectionModelClass[]", "null")
                    } ?: listOf("\\Illuminate\\Support\\Collection", "null")
                }

                "AsFluent" -> return listOf("\\Illuminate\\Support\\Fluent", "null")
                "AsStringable" -> return listOf("\\Illuminate\\Support\\Stringable")
                "AsUri" -> return listOf("\\Illuminate\\Support\\Uri", "null")
            }
        }

        // Requires exactly one ':' and a class-looking cast name; the parameter is cut with
        // getAllBefore(',') before it is tested as an item class.
        if (parts.size == 2 && parts[0].looksLikeARealClassFqn()) {
            val collectedElement = parts[1].getAllBefore(',')

            // cast class with parameters, e.g. CollectionClass::class . ':' . ItemClass::class
            if (collectedElement.looksLikeARealClassFqn()) {
                // For example, "App\Casts\Coll:App\Models\User" yields the normalized forms of
                // Coll<array-key, User> and User[].
                val collectionClass = parts[0].getNormalizedNamespace()
                return listOf(
                    "$collectionClass<array-key, ${collectedElement.getNormalizedNamespace()}>",
                    "${collectedElement.getNormalizedNamespace()}[]"
                )
            }

            // A parameter that is not a class is ignored, so "App\Casts\Money:EUR" yields just the
            // normalized App\Casts\Money.
            return listOf(parts[0].getNormalizedNamespace())
        }

        // The cache key is the cast name without operation or parameters, and the cache lives in
        // the context shared by the callers.
        return context.castsCache.getOrPut(castName) {
            val castClasses = settings.phpIndex.getClassesByFQN(castName)

            // A cast name unknown to the PHP index documents as mixed.
            if (castClasses.isEmpty()) {
                return@getOrPut listOf("mixed")
            }

            val castUsingMethods = castClasses.mapNotNull { it.findMethodByName("castUsing") }

            if (castUsingMethods.isEmpty()) {
                // old way of laravel casts (Illuminate\Contracts\Database\Eloquent\CastsAttributes): return value type
                return@getOrPut castClasses.firstNotNullOfOrNull {
                    // The first class that declares get() decides, even when its return types
                    // resolve to an empty list; the cast string itself is used only if no class
                    // has get().
                    it.findMethodByName("get")?.getReturnFqn(cast)
                } ?: listOf(cast.getNormalizedNamespace())
            }

            // new way of laravel casts (Illuminate\Contracts\Database\Eloquent\Castable): return custom get() return, or cast name
            castUsingMethods
                .mapNotNull { castUsingMethod ->
                    PsiTreeUtil.collectElementsOfType(castUsingMethod, Method::class.java)
                        .firstOrNull { it.name == "get" }
                }
                .map { it.getReturnFqn(cast) }
                .firstOrNull() ?: listOf(cast.getNormalizedNamespace())
        }
    }

    /**
     * Tries the declared return type first, then the inferred local type limited to proper FQNs,
     * and only then scans the return statements.
     */
    private fun Method.getReturnFqn(baseCastClass: String): List<String> {
        val declaredType = declaredType
        if (!declaredType.isEmpty) {
            return declaredType.types.toList()
        }

        val localType = getLocalType(false)
        if (!localType.isEmpty) {
            val filteredType = localType.types.filter { it.isCorrectFqn() }
            if (filteredType.isNotEmpty()) {
                return filteredType
            }
        }

        // taking all return statements to build a list of possible return types
        return PsiTreeUtil.collectElementsOfType(this, PhpReturn::class.java)
            .flatMap { phpReturn ->
                val argument = phpReturn.argument as? PhpTypedElement ?: return@flatMap emptyList()

                if (argument is NewExpression) {
                    // A "new static" return resolves to the cast string passed in, because a
                    // static type cannot be resolved from the expression.
                    if (argument.classReference?.canonicalText == "static") {
                        listOf(baseCastClass)
                    } else {
                        argument.declaredType.types
                    }
                } else {
                    argument.declaredType.types
                }
            }.filter {
                // Drops entries that are not proper FQNs and \void, so a method that only returns
                // void contributes nothing.
                it.isCorrectFqn() && it != "\\void"
            }.ifEmpty {
                // When no return statement gives a type, the local type is converted and filtered;
                // without a local type the result is empty.
                if (localType.isEmpty) {
                    emptyList()
                } else {
                    localType.getConvertedTypes(project).filter {
                        it.isCorrectFqn()
                    }
                }
            }
    }
}
