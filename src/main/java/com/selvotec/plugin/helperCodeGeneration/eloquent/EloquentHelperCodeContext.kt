/*
 * Builds and holds everything that Eloquent helper generation reads: resolved framework classes, a
 * model-to-table map and its reverse, per-model custom builder and collection classes, and package
 * relation sources. The companion create() resolves those from the PHP index and settings, failing
 * with CodeGenerationFailed when a core class is absent. Builder methods, collection proxy names
 * and the factory map are lazy and computed on first read. Reading factoryMap may append to
 * warnings, so warnings is complete only after factoryMap has been read; castsCache is a mutable
 * map with no eviction.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getPublicMethods
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.common.helpers.isNotStub
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.config.getAllConfigKeyValuesWithDots
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.database.models.DatabaseTable
import com.selvotec.plugin.eloquent.database.models.DatabaseTableName
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.meta.ClassSetModelChecker
import com.selvotec.plugin.eloquent.meta.EloquentModelChecker
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.helperCodeGeneration.eloquent.methods.MethodsCollection
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentRelationsSource
import com.lorlalin.plugin_pack.strings.addPrefix
import kotlin.jvm.JvmField

class EloquentHelperCodeContext(
  private val settings: LaravelIdeaSettings,
  val phpIndex: PhpIndex,
  val eloquentCollectionClass: PhpClass,
  val eloquentBuilderClass: PhpClass,
  val queryBuilderClass: PhpClass,
  val eloquentModelClass: PhpClass,
  val allTables: Map<EloquentInfo, DatabaseTable?>,
  val tableToInfos: Map<DatabaseTableName, EloquentInfo>,
  val builderClasses: EloquentCustomUtilClasses,
  val collectionClasses: EloquentCustomUtilClasses,
  val relationSources: List<EloquentRelationsSource>,
  val eloquentModelChecker: EloquentModelChecker,
) {
  /**
   * Eloquent builder methods come first, and query builder methods are added only when no Eloquent
   * method has the same name; if both define where, only the Eloquent one is kept.
   */
  val builderMethods by lazy {
    val eloquentBuilderMethods = eloquentBuilderClass.getPublicMethods()
    val eloquentBuilderMethodNames = eloquentBuilderMethods.map { it.name }.toSet()
    val list = eloquentBuilderMethods + queryBuilderClass.getPublicMethods().filter { !eloquentBuilderMethodNames.contains(it.name) }
    MethodsCollection(list)
  }
  val collectionProxyNames by lazy {
    // With no "each" field on the collection class, the fixed name list is used; otherwise the
    // names are the public fields whose type includes HigherOrderCollectionProxy.
    if (eloquentCollectionClass.findFieldByName("each", false) == null)
      listOf("average", "avg", "contains", "each", "every", "filter", "first", "flatMap", "groupBy", "keyBy", "map", "max", "min", "partition", "reject", "some", "sortBy", "sortByDesc", "sum", "unique")
    else
      eloquentCollectionClass.fields.filter { it.modifier.isPublic && it.type.types.contains("\\Illuminate\\Support\\HigherOrderCollectionProxy") }.map { it.name }
  }

  /**
   * Fields become nullable when asked or when settings make all fields nullable. For types
   * ["int"], modern style gives ["?int"] and the other style gives ["int", "null"]; the prefix is
   * added to every entry.
   */
  fun getFinalFieldTypes(types: List<String>, nullable: Boolean): List<String> {
    return when {
      !nullable && !fieldsNullableByDefault -> types
      settings.codeGeneration.useModernNullable -> types.map { it.addPrefix('?') }
      else -> types + "null"
    }
  }

  /**
   * Read once at construction, so later changes to settings do not affect this context.
   */
  val defaultDateClassFqn = if (settings.helperCode.useProvidedDateClass)
    settings.helperCode.dateClass.getNormalizedNamespace()
  else
    settings.frameworkClasses.defaultDateClassFqn

  @JvmField
  val generateDecimalsAsString = settings.helperCode.decimalAsString
  /**
   * getFinalFieldTypes reads this, which is safe because the method runs only after construction
   * has set it.
   */
  private val fieldsNullableByDefault = settings.helperCode.makeFieldsNullableByDefault
  /**
   * Shared across the whole generation run; nothing in this class fills it.
   */
  val castsCache = mutableMapOf<String, List<String>>()

  val factoryMap: Map<Fqn, PhpClass> by lazy {
    // Each real factory may map to several model FQNs, and each mapping keeps the guess's
    // confidence together with the factory class.
    val pairs = phpIndex.getAllSubPhpClasses(EloquentSpecificClasses.factoryFqn)
      .filter { it.isRealAndNotStub() }
      .flatMap { phpClass ->
        val guess = EloquentFactory.guessModelForFactoryClass(phpClass, settings)
        guess?.let { g -> g.modelFqn.map { it to (g.confident to phpClass) } }.orEmpty()
      }
    pairs
      .groupBy({ it.first }, { it.second })
      .mapValues { (key, all) ->
        var classes = all
        // Several factories for one model: prefer confident guesses, then ones outside vendor
        if (classes.size > 1) {
          // Keeps a factory only if its guess is confident and it is outside vendor.
          val confidentClasses = classes.filter { (c, phpClass) -> c && phpClass.isNotInVendor(settings) }
          if (confidentClasses.isNotEmpty()) classes = confidentClasses
          // Falls back to all candidates when none are outside vendor. For example, a confident
          // project factory beats two vendor factories for the same model.
          if (classes.size > 1) classes = classes.filter { (_, phpClass) -> phpClass.isNotInVendor(settings) }.ifEmpty { all }
        }
        // Ties are resolved by index order, and the message is kept for later reporting.
        if (classes.size > 1) warnings.add("More than one factory classes found for $key. First one chosen.")
        classes.first().second
      }
      .toMap()
  }

  /**
   * Initialized in the constructor, before any lazy block that adds to it can run.
   */
  val warnings = mutableListOf<String>()

  fun getBuilderFqn(modelFqn: Fqn) = builderClasses.getUtilClassFqn(modelFqn)
  fun getCollectionFqn(modelFqn: Fqn) = collectionClasses.getUtilClassFqn(modelFqn)

  companion object {
    // Class lookups throw before any context is built, so a missing framework class aborts the
    // whole generation.
    fun create(settings: LaravelIdeaSettings, tables: DatabaseTables, eloquentInfos: List<EloquentInfo>): EloquentHelperCodeContext {
      val phpIndex = settings.phpIndex
      val tablePrefixes = getTablePrefixes(settings)
      // Models whose table is not found stay in the map with a null value.
      val allTables = eloquentInfos.associateWith { getModelTable(settings, it, tables, tablePrefixes) }
      // Each table name gets exactly one model: models without a table are dropped, and when
      // several share a table the first project model wins over vendor ones; two models on
      // "users", one from vendor, yield the project model.
      val tableToInfos = allTables
        .mapNotNull { (info, table) -> (table?.name)?.let { info to it } }
        .groupBy { (_, name) -> name }
        .mapValues { (_, modelsList) ->
          if (modelsList.size == 1) modelsList.first()
          else {
            val projectModels = modelsList.filter { (e, _) -> e.isNotFromVendor(settings) }
            if (projectModels.isNotEmpty()) projectModels.first() else modelsList.first()
          }
        }
        .mapValues { (_, tableInfo) -> tableInfo.first }
      return EloquentHelperCodeContext(
        settings,
        phpIndex,
        getClass(phpIndex, "\\Illuminate\\Database\\Eloquent\\Collection"),
        getClassFromFqn(phpIndex, EloquentSpecificClasses.eloquentBuilderFqn),
        getClassFromFqn(phpIndex, EloquentSpecificClasses.queryBuilderFqn),
        getClassFromFqn(phpIndex, EloquentSpecificClasses.eloquentModelClass),
        allTables,
        tableToInfos,
        getBuilderClasses(eloquentInfos),
        getCollectionClasses(settings, eloquentInfos),
        settings.packages.enabledPackages().plus(settings.packages.enabledAdditionalSupport()).filterIsInstance<EloquentRelationsSource>(),
        ClassSetModelChecker(eloquentInfos.map { it.modelClass }.toSet()),
      )
    }

    // Stub definitions are skipped, so only a real installed class satisfies the lookup.
    private fun getClass(phpIndex: PhpIndex, classFqn: String) =
      phpIndex.getClassesByFQN(classFqn).firstOrNull { it.isNotStub }
        ?: throw CodeGenerationFailed("$classFqn class not found. Please run 'composer install'.")

    private fun getClassFromFqn(phpIndex: PhpIndex, fqn: Fqn) = getClass(phpIndex, fqn.toString())

    private fun getBuilderClasses(eloquentInfos: List<EloquentInfo>): EloquentCustomUtilClasses {
      // Models with no base builder class are left out.
      val builderClasses = eloquentInfos.mapNotNull { info -> info.baseBuilderClass?.let { info.modelClass to it.toFqn() } }
      return EloquentCustomUtilClasses(builderClasses, EloquentSpecificClasses.baseBuilderFqn, QueryBuilderFqnResolver)
    }

    private fun getCollectionClasses(settings: LaravelIdeaSettings, eloquentInfos: List<EloquentInfo>): EloquentCustomUtilClasses {
      // As with builders, only models that report a base collection class are included.
      val collectionClasses = eloquentInfos.mapNotNull { info -> info.getBaseCollectionClass(settings)?.let { info.modelClass to it.toFqn() } }
      return EloquentCustomUtilClasses(collectionClasses, EloquentSpecificClasses.baseCollectionFqn, CollectionFqnResolver)
    }

    private fun getModelTable(settings: LaravelIdeaSettings, info: EloquentInfo, tables: DatabaseTables, tablePrefixes: List<String>): DatabaseTable? {
      // Sushi models carry their table definition in the class itself
      info.phpClasses.firstOrNull { it.findMethodByName("bootSushi") != null }?.let { return SushiTableFetch(it).table }
      // The guessed name is tried bare first, then with each prefix in order; with name "users"
      // and prefix "app_", "app_users" is checked second.
      val name = info.guessTableName(settings).value
      return tables.findTable(name)
        ?: tablePrefixes.firstNotNullOfOrNull { tables.findTable(it + name) }
    }

    private fun getTablePrefixes(settings: LaravelIdeaSettings): List<String> {
      // Collects non-null values whose key contains ".connections." and ends in ".prefix", taken
      // from the database and cache config files.
      val prefixValuesFromConfig = (settings.config.getFilesForKey("database") + settings.config.getFilesForKey("cache"))
        .flatMap { it.second.getAllConfigKeyValuesWithDots().filter { it.key.endsWith(".prefix") && it.key.contains(".connections.") }.values.filterNotNull() }
      // Config prefixes come before prefixes from settings, and repeated values are kept only
      // once.
      return (prefixValuesFromConfig + settings.helperCode.tablePrefixSet).distinct().toList()
    }
  }
}
