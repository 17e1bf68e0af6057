/*
 * Links Laravel factory classes to Eloquent models in both directions and builds the completion
 * providers used inside factory calls. A factory's model is taken from its own $model field, then
 * (on framework versions that support it) from a model attribute on the class, then guessed from
 * the factory class name. findEloquentFactory does the reverse lookup: it tries a factory
 * attribute on the model, then a confident match among factory subclasses, then a name-only match,
 * and finally a conventional class name. Both lazy completion objects share wrapperFactory, which
 * finds the model from the surrounding factory call.
 */
package com.selvotec.plugin.eloquent.factory

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.completions.EloquentFieldsReferences
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.factory.states.FactoryStateCompletion
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentClassNameWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.linkedListOf

object EloquentFactory {

    /**
     * Candidate model FQNs for one factory; confident is true only when the model comes from an
     * explicit declaration or from the Database\Factories namespace, and false when it comes from
     * the bare class name.
     */
    class FactoryModelGuess(val confident: Boolean, val modelFqn: List<Fqn>) {
        companion object {
            fun confident(modelFqn: List<Fqn>) = FactoryModelGuess(true, modelFqn)

            fun notConfident(modelFqn: List<Fqn>) = FactoryModelGuess(false, modelFqn)
        }
    }

    /**
     * Returns null unless the name ends in Factory. With appNamespaceFqn \App,
     * \Database\Factories\Admin\UserFactory keeps its sub-namespace and gives the confident
     * candidates \App\Models\Admin\User and \App\Admin\User. \Foo\UserFactory keeps only its last
     * segment and gives \App\Models\User and \App\User, marked not confident.
     */
    fun getEloquentModelGuessFromFactoryClassName(factoryModel: Fqn, settings: LaravelIdeaSettings): FactoryModelGuess? {
        if (!factoryModel.value.endsWith("Factory")) return null
        val prefix = factoryModel.value.removeSuffix("Factory")
        return if (prefix.startsWith("\\Database\\Factories\\")) {
            FactoryModelGuess.confident(listOf(
                    Fqn((settings.appNamespaceFqn + "\\Models\\" + prefix.removePrefix("\\Database\\Factories\\")).replace('/', '\\').getNormalizedNamespace()),
                    Fqn((settings.appNamespaceFqn + "\\" + prefix.removePrefix("\\Database\\Factories\\")).replace('/', '\\').getNormalizedNamespace())
            ))
        } else {
            FactoryModelGuess.notConfident(listOf(
                    Fqn((settings.appNamespaceFqn + "\\Models\\" + prefix.getClassNameFromFqn()).replace('/', '\\').getNormalizedNamespace()),
                    Fqn((settings.appNamespaceFqn + "\\" + prefix.getClassNameFromFqn()).replace('/', '\\').getNormalizedNamespace())
            ))
        }
    }

    fun guessModelForFactoryClass(factoryClass: PhpClass, settings: LaravelIdeaSettings): FactoryModelGuess? {
        /*
         * Check class field
         *
         * protected $model = SomeModel::class;
         */
        factoryClass.findOwnFieldByName("model", false)?.let { field ->
            field.defaultValue?.getStringValue()?.value?.getNormalizedNamespace()?.let {
                // The first non-null string wins, and the attribute and name-based checks are
                // skipped.
                return FactoryModelGuess.confident(listOf(Fqn(it)))
            }
            // A declared $model field whose default is not a readable string ends the search with
            // null, so the attribute and class-name guesses are never tried.
            return null
        }

        /**
         * Check attribute
         */

        if (settings.frameworkVersion().hasNewLaravel13Attributes()) {
            // model class named by an attribute on the factory class
            factoryClass
                .getAttributes(EloquentSpecificClasses.factoryUseModelAttribute.value)
                .forEach {
                    // Only the first argument is read, and it must resolve to a static string;
                    // attributes without one are skipped and the next one is tried.
                    val fqn = it.getParameter(0)
                        ?.getStaticStringValue()
                        ?: return@forEach
                    return FactoryModelGuess.confident(listOf(Fqn(fqn.replace('/', '\\').getNormalizedNamespace())))
                }
        }

        /*
         * Now try to guess from factory class name
         */

        return getEloquentModelGuessFromFactoryClassName(factoryClass.getFqnObject(), settings)
    }

    /**
     * Null when no guess can be made; otherwise the candidate list is resolved through the index,
     * so a not-confident guess is used just like a confident one.
     */
    fun getEloquentInfoFromFactoryClass(factoryClass: PhpClass, phpIndex: PhpIndex, settings: LaravelIdeaSettings): EloquentInfo? {
        return guessModelForFactoryClass(factoryClass, settings)?.modelFqn?.eloquentInfo(phpIndex)
    }

    fun getEloquentInfoFromFactory(types: Collection<String>, phpIndex: PhpIndex, settings: LaravelIdeaSettings): EloquentInfo? {
        for (fqn in types) {
            // Each type may resolve to several classes. The first class that yields info returns
            // at once; a type with no result moves on to the next type through continue.
            return phpIndex.getClassesByFQN(fqn).firstNotNullOfOrNull { getEloquentInfoFromFactoryClass(it, phpIndex, settings) } ?: continue
        }
        return null
    }

    /**
     * The search order decides the result: an explicit factory attribute on the model, then the
     * first confident subclass match, then a not-confident match, then the conventional class
     * name.
     */
    fun findEloquentFactory(phpIndex: PhpIndex, modelClass: PhpClass, settings: LaravelIdeaSettings): PhpClass? {
        val modelFqn = modelClass.getFqnObject()

        val factoryClassAttr = modelClass
            .attributes
            .find { it.fqn == EloquentSpecificClasses.useFactoryAttributeFqn.value }

        // Only a static string as the attribute's first argument counts; anything else falls
        // through to the subclass scan.
        val factoryClassName = factoryClassAttr?.getParameter(0)?.getStaticStringValue()
        if (factoryClassName != null) {
            // When the attribute names a class, that lookup's result is returned even if it is
            // null, with no scan.
            return phpIndex.getClassByFQNFiltered(factoryClassName)
        }

        var fallback: PhpClass? = null
        // Every subclass of the base factory that passes isRealAndNotStub is guessed, so the cost
        // grows with the number of factories.
        for (clazz in phpIndex.getAllSubPhpClasses(EloquentSpecificClasses.factoryFqn.value).filter { it.isRealAndNotStub() }) {
            val modelGuess = guessModelForFactoryClass(clazz, settings) ?: continue
            if (modelFqn in modelGuess.modelFqn) {
                if (modelGuess.confident) {
                    return clazz
                } else {
                    // A later not-confident match overwrites an earlier one, so the last one found
                    // is the fallback.
                    fallback = clazz
                }
            }
        }
        if (fallback != null) {
            return fallback
        }
        // Last resort: a model \App\Models\Post maps to \Database\Factories\PostFactory.
        return phpIndex.getClassByFQNFiltered("\\Database\\Factories\\" + modelFqn.className + "Factory")
    }

    /**
     * Yields null whenever DatabaseFactoryCall.createByInnerMethod finds no factory call around
     * the caret, so the providers below have no model to read fields from.
     */
    private val wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = { ctx ->
        DatabaseFactoryCall.createByInnerMethod(ctx)?.let { EloquentClassNameWrapper(it.classFqn, ctx.project) }
    }

    /**
     * Field-name references for array keys and values at parameter position 1 of create, make and
     * lazy, and for keys and values of the inner arrays passed to createMany. All of them read the
     * model fields through AllFieldsFetcher.
     */
    val references: StringInParameterListCompletion<StringReferences> by lazy {
        // The set is shared by the key and value pairs, so adding a method here enables both.
        val fieldsInArray = setOf("create", "make", "lazy")
        StringInParameterListCompletion(
                arrayKeyCompletions = linkedListOf(
                        CompletionPair(
                                methodParameterCondition(1, fieldsInArray),
                                EloquentFieldsReferences(AllFieldsFetcher, wrapperFactory = wrapperFactory)
                        )
                ),
                arrayValueCompletions = linkedListOf(
                        CompletionPair(
                                methodParameterCondition(1, fieldsInArray),
                                EloquentFieldsReferences(AllFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, ArrayKeyLookupElementFactory.INSTANCE, wrapperFactory)
                        )
                ),
                arrayInArrayCompletions = linkedListOf(
                        CompletionPair(
                                methodParameterCondition(1, "createMany"),
                                EloquentFieldsReferences(AllFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, ArrayKeyLookupElementFactory.INSTANCE, wrapperFactory)
                        )
                ),
                arrayInArrayKeyCompletions = linkedListOf(
                        CompletionPair(
                                methodParameterCondition(1, "createMany"),
                                EloquentFieldsReferences(AllFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, wrapperFactory = wrapperFactory)
                        )
                )
        )
    }

    /**
     * State-name completion for position 1 of state, for every parameter of states, and for values
     * of an array passed to states. Each use has its own duplicate finder: none for a single
     * state, or the parameter list or array values that already hold names for states.
     */
    val completion: StringInParameterListCompletion<FactoryStateCompletion> by lazy {
        StringInParameterListCompletion(
                parameterCompletions = linkedListOf(
                        CompletionPair(
                                methodParameterCondition(1, "state"),
                                FactoryStateCompletion(EmptyDuplicateFinder.INSTANCE, wrapperFactory)
                        ),
                        CompletionPair(
                                MethodNameCondition("states"),
                                FactoryStateCompletion(ParameterListDuplicateFinder.INSTANCE, wrapperFactory)
                        ))
                ,
                arrayValueCompletions = linkedListOf(
                        CompletionPair(
                                methodParameterCondition(1, "states"),
                                FactoryStateCompletion(ArrayValuesDuplicateFinder.INSTANCE, wrapperFactory)
                        ))
        )
    }

}
