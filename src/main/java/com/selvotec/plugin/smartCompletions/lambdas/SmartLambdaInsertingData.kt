/*
 * Decides which typed closure parameter lists to offer when a closure argument is completed inside
 * a PHP method call, returning zero or more SmartLambdaInsertingData entries. create looks up the
 * called method name and argument position in methodsMap to get a Process. It then resolves the
 * receiver's type strings and tries collection, builder and Eloquent event handling in that order,
 * returning from the first branch that finds a class. Each entry holds the class fqn, the
 * parameter variable name, whether the closure needs a return, and a lookup suffix, and callers
 * render the parameter text through parametersString or getParametersString.
 */
package com.selvotec.plugin.smartCompletions.lambdas

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.smartGoTo.SmartGoToSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.lorlalin.plugin_pack.strings.decapitalize

/**
 * Instances come only from the private factories in the companion, so every combination of
 * variable name, return flag and lookup suffix is fixed there.
 */
class SmartLambdaInsertingData private constructor(
  private val fqn: Fqn,
  val variableName: String,
  val needReturn: Boolean,
  val additionLookupString: String,
  private val additionalParameterString: String = "",
) {

  /**
   * In "$${variableName}" the first $ is a literal dollar because it is followed by another $. So
   * a className of "User" and a variableName of "user" give "User $user", followed by any extra
   * text such as ", int $key". The short class name is used with no import.
   */
  val parametersString = "${fqn.className} $${variableName}${additionalParameterString}"

  /**
   * Same text as parametersString, except that the type part is whatever
   * useClassInserter.insertFqn returns for fqn, so the inserter decides how the class is
   * referenced.
   */
  fun getParametersString(useClassInserter: UseClassInserter) = "${useClassInserter.insertFqn(fqn)} $${variableName}${additionalParameterString}"


  /**
   * Flags that say which of create's three branches may run for a method; one method can enable
   * more than one, as BUILDERS_AND_COLLECTIONS does.
   */
  private data class Process(
    val collections: Boolean,
    val builders: Boolean,
    val eloquentEvents: Boolean,
  ) {
    companion object {
      val COLLECTIONS = Process(collections = true, builders = false, eloquentEvents = false)
      val BUILDERS = Process(collections = false, builders = true, eloquentEvents = false)
      val BUILDERS_AND_COLLECTIONS = Process(collections = true, builders = true, eloquentEvents = false)
      val EVENTS = Process(collections = false, builders = false, eloquentEvents = true)
    }
  }


  // parameter is the 1-based position of the closure argument
  private data class MethodNameAndParameter(
    val name: String,
    val parameter: Int,
  )


  companion object {

    /**
     * Keys pair a method name with the argument position that holds the closure, so "when" matches
     * its second and third arguments but not its first. A call whose name and position are absent
     * here gets no suggestions.
     */
    private val methodsMap = mapOf(
      MethodNameAndParameter("where", 1) to Process.BUILDERS_AND_COLLECTIONS,

      MethodNameAndParameter("orWhere", 1) to Process.BUILDERS_AND_COLLECTIONS,

      MethodNameAndParameter("having", 1) to Process.BUILDERS,
      MethodNameAndParameter("orHaving", 1) to Process.BUILDERS,
      MethodNameAndParameter("havingNested", 1) to Process.BUILDERS,
      MethodNameAndParameter("when", 2) to Process.BUILDERS,
      MethodNameAndParameter("when", 3) to Process.BUILDERS,

      MethodNameAndParameter("map", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("average", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("avg", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("chunkWhile", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("contains", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("containsStrict", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("countBy", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("duplicates", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("duplicatesStrict", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("each", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("every", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("filter", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("first", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("firstOrFail", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("firstWhere", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("groupBy", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("implode", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("keyBy", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("last", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("map", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("mapToDictionary", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("mapToGroups", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("mapWithKeys", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("max", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("min", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("percentage", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("reject", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("search", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("skipUntil", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("skipWhile", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("sole", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("some", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("sort", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("sortBy", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("sortByDesc", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("sum", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("takeUntil", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("takeWhile", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("transform", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("unique", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("uniqueStrict", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("whereStrict", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("whereBetween", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("whereNotBetween", 1) to Process.COLLECTIONS,
      MethodNameAndParameter("retrieved", 1) to Process.EVENTS,
      MethodNameAndParameter("creating", 1) to Process.EVENTS,
      MethodNameAndParameter("created", 1) to Process.EVENTS,
      MethodNameAndParameter("updating", 1) to Process.EVENTS,
      MethodNameAndParameter("updated", 1) to Process.EVENTS,
      MethodNameAndParameter("saving", 1) to Process.EVENTS,
      MethodNameAndParameter("saved", 1) to Process.EVENTS,
      MethodNameAndParameter("deleting", 1) to Process.EVENTS,
      MethodNameAndParameter("deleted", 1) to Process.EVENTS,
      MethodNameAndParameter("trashed", 1) to Process.EVENTS,
      MethodNameAndParameter("forceDeleting", 1) to Process.EVENTS,
      MethodNameAndParameter("forceDeleted", 1) to Process.EVENTS,
      MethodNameAndParameter("restoring", 1) to Process.EVENTS,
      MethodNameAndParameter("restored", 1) to Process.EVENTS,
      MethodNameAndParameter("replicating", 1) to Process.EVENTS,
    )

    fun create(
      settings: LaravelIdeaSettings,
      smartSettings: SmartGoToSettings,
      methodReference: MethodReference,
      parameterElement: PsiElement,
    ): List<SmartLambdaInsertingData> {

      // Position of the element among the call's arguments; -1 means it is not a direct argument,
      // so nothing is offered.
      val index = methodReference.parameters.indexOf(parameterElement)
      if (index == -1) return emptyList()
      val methodName = methodReference.name ?: return emptyList()

      // index is 0-based while the map keys are 1-based, hence index + 1; for example, the first
      // argument of filter looks up ("filter", 1).
      val process = methodsMap[MethodNameAndParameter(methodName, index + 1)] ?: return emptyList()

      // Without a type string for the receiver, or with an empty one, no class can be chosen.
      val fqnString = methodReference.classReference?.type ?: return emptyList()
      if (fqnString.isEmpty()) return emptyList()

      val project = methodReference.project

      // The type string is expanded into a list of candidate type names, which each branch below
      // searches.
      val fqnList = fqnString.getConvertedTypes(project)

      // Collections are checked first, so for where or orWhere a receiver recognised as a model
      // collection gets collection closures even though builders are also enabled.
      if (process.collections) {
        val model = fqnList.firstNotNullOfOrNull { collectionFqn -> EloquentSpecificClasses.getModelFromCollectionFqn(collectionFqn) }
        // Slashes in the model name become backslashes and the namespace is normalized before the
        // Fqn is built.
        if (model != null) return collectionData(Fqn(model.replace('/', '\\').getNormalizedNamespace()))

        // Falls back to array types such as Model[] when no collection class maps to a model.
        val arrayFqn = fqnList.getArrayedEloquentModelFqn(settings)
        if (arrayFqn != null) return collectionData(Fqn(arrayFqn.replace('/', '\\').getNormalizedNamespace()))
      }

      if (process.builders) {
        // The interface variants are used only when the setting is on and the configured framework
        // version reports builder class interfaces.
        val useBuilderInterface = smartSettings.closureUseBuilderInterfaces && settings.frameworkVersion().hasBuilderClassInterfaces()

        // The query builder is tested before the Eloquent builder, and both before general
        // classes, so the first kind that matches decides the parameter type.
        if (fqnList.any { EloquentSpecificClasses.isQueryBuilderFqn(it) })
          return builderData(smartSettings, EloquentSpecificClasses.getQueryBuilderFqn(useBuilderInterface))

        if (fqnList.any { EloquentSpecificClasses.isEloquentQueryBuilderFqn(it) })
          return builderData(smartSettings, EloquentSpecificClasses.getEloquentBuilderFqn(useBuilderInterface))

        // A receiver type that looks like a real class and has Eloquent info also gets the
        // Eloquent builder.
        if (fqnList.any { it.looksLikeARealClassFqn() && it.eloquentInfo(project) != null })
          return builderData(smartSettings, EloquentSpecificClasses.getEloquentBuilderFqn(useBuilderInterface))
      }

      // Event methods take the first candidate that is both a real-looking class and an Eloquent
      // model, and the closure then receives that model.
      if (process.eloquentEvents) {
        val modelFqn = fqnList.firstOrNull { it.looksLikeARealClassFqn() && it.isEloquentModel(project) }
        if (modelFqn != null) return eloquentEventData(Fqn(modelFqn))
      }

      return emptyList()
    }


    /**
     * Two suggestions share the class and variable name, and both need a return. The first is
     * plain "Lambda"; the second, "WithKey", appends ", int $key" so the closure also takes the
     * key.
     */
    @Suppress("SpellCheckingInspection")
    private fun collectionData(fqn: Fqn): List<SmartLambdaInsertingData> = listOf(
      SmartLambdaInsertingData(fqn, fqn.className.decapitalize(), true, "Lambda"),
      SmartLambdaInsertingData(fqn, fqn.className.decapitalize(), true, "WithKey", ", int \$key"),
    )

    /**
     * One suggestion whose variable name comes from settings; the closure needs no return.
     */
    private fun builderData(smartSettings: SmartGoToSettings, fqn: Fqn): List<SmartLambdaInsertingData> = listOf(
      SmartLambdaInsertingData(fqn, smartSettings.closureBuilderCompletionVariable, false, "Builder")
    )

    /**
     * One suggestion whose variable is the decapitalized model class name; the closure needs no
     * return.
     */
    private fun eloquentEventData(fqn: Fqn): List<SmartLambdaInsertingData> = listOf(
      SmartLambdaInsertingData(fqn, fqn.className.decapitalize(), false, "EloquentEvent")
    )


    /**
     * Picks a model class from array types. Entries ending in "[]" lose that suffix, and helper
     * classes and the Eloquent builder are discarded.
     */
    private fun List<String>.getArrayedEloquentModelFqn(settings: LaravelIdeaSettings): String? {
      val possibleArrayedModelsFqn = this
        .filter { it.endsWith("[]") }
        .map { it.removeSuffix("[]") }
        .filter { !EloquentSpecificClasses.isHelperFqn(it) && Fqn(it) != EloquentSpecificClasses.eloquentBuilderFqn }

      // A single remaining candidate is returned without checking that it is a model. With
      // several, such as A[] and B[], the first that is an Eloquent model wins, or null if none
      // is.
      return when {
        possibleArrayedModelsFqn.size == 1 -> possibleArrayedModelsFqn.first()
        possibleArrayedModelsFqn.isEmpty() -> null
        else -> {
          possibleArrayedModelsFqn.firstOrNull { it.isEloquentModel(settings.project) }
        }
      }
    }
  }
}
