/*
 * Answers route queries for a Laravel project in the IDE from a file-based index whose String keys
 * are serialized routes and whose values are Unit. getAllRoutes turns every key into a Route for
 * each file holding it. Lookups by route, name or controller try the index first, then Spatie
 * route attributes when that package service is enabled, then the configured route-file prefixes.
 * Declarations come from loading the PHP file and running RouteNamesVisitor over it, which fills a
 * Route-to-element map that is then filtered. Nothing is cached between calls.
 */
package com.selvotec.plugin.routing

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.extension.referenceResolvers.HelperCodeReferenceResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.SpatieRouteAttributesPackage
import com.selvotec.plugin.routing.helpers.RouteFileInfo
import com.selvotec.plugin.routing.helpers.getRouteInfo
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.models.RouteDeclaration
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.targets.ControllerRouteTargetFactory
import com.selvotec.plugin.routing.names.RouteNamesVisitor
import com.lorlalin.plugin_pack.linkedListOf

class LaravelRoutes(private val settings: LaravelIdeaSettings) {

  private val project = settings.project

  /**
   * Keeps only named routes; distinctBy keeps the first route met for each name, so later routes
   * with the same name are dropped.
   */
  val allNames: List<Route> get() = getAllRoutes()
    .filter { it.name.isNotEmpty() }
    .distinctBy { it.name }

  fun getAllRoutes(onlyProjectRoutes: Boolean = false): List<Route> {
    val fileIndex = FileBasedIndex.getInstance()
    val psiManager = PsiManager.getInstance(project)
    // Per-call cache of each file's route info; getOrPut recomputes entries whose value is null,
    // so files with no PSI or route info are looked up again for every key.
    val psiFiles = mutableMapOf<VirtualFile, RouteFileInfo?>()
    val results = mutableListOf<Route>()

    val scope = when {
      onlyProjectRoutes -> GlobalSearchScope.projectScope(project)
      else              -> GlobalSearchScope.allScope(project)
    }

    // Returning true from the callback continues the key scan. A key found in several files adds
    // one Route per file, so results can hold duplicates.
    fileIndex.processAllKeys(LaravelRoutes.INDEX_KEY, { key ->
      fileIndex.getContainingFiles(LaravelRoutes.INDEX_KEY, key, scope).forEach { virtualFile ->
        val routeInfo = psiFiles.getOrPut(virtualFile) { psiManager.findFile(virtualFile)?.getRouteInfo() }

        // Keys that do not parse are skipped for this file only.
        val currentRoute = Route.createFromString(key) ?: return@forEach

        // With group info, the indexed route is passed through the group's getRoute before being
        // added; without it, the key's route is added as is.
        when (val routeGroupInfo = routeInfo?.info) {
          null -> results += currentRoute
          else -> results += routeGroupInfo.getRoute(currentRoute)
        }
      }

      true
    }, project)

    // Routes declared through Spatie attributes are appended without any group info.
    project.getService(SpatieRouteAttributesPackage::class.java)?.takeIf { it.enabled() }?.also { spatieRouteAttributesPackage ->
      results += CustomMethods.spatieRouteAttributeCall.getAllValues(project).mapNotNull { routeString ->
        Route.createFromString(routeString)
      }
    }

    return results
  }

  /**
   * Tries three sources in order and returns at the first non-empty one. The second element of
   * each pair is the group info the caller must apply, null for direct matches.
   */
  fun getRouteDeclarationFiles(route: Route): Collection<Pair<VirtualFile, RouteGroupInfo?>> {
    val fileIndex = FileBasedIndex.getInstance()
    val scope = GlobalSearchScope.allScope(project)

    fileIndex.getContainingFiles(LaravelRoutes.INDEX_KEY, route.convertToString(), scope)
      .takeIf { it.isNotEmpty() }
      ?.let {
        return it.map { virtualFile -> virtualFile to null }
      }

    project.getService(SpatieRouteAttributesPackage::class.java)?.takeIf { it.enabled() }?.also { spatieRouteAttributesPackage ->
      CustomMethods.spatieRouteAttributeCall.getFilesForRoute(route.convertToString(), scope)
        .takeIf { it.isNotEmpty() }
        ?.let {
          return it.map { virtualFile -> virtualFile to null }
        }
    }

    // For each configured prefix, minus gives the route with that prefix removed. A null result or
    // an unchanged route is skipped, because an unchanged route is the key already searched above.
    return settings.routeFiles.routeFiles.possiblePrefixes
      .flatMap { prefix ->
        prefix.minus(route)
          ?.takeUnless { it == route }
          ?.let { withoutPrefix ->
            fileIndex.getContainingFiles(LaravelRoutes.INDEX_KEY, withoutPrefix.convertToString(), scope)
              .map { virtualFile -> virtualFile to prefix }
          }
          .orEmpty()
      }
  }

  /**
   * Only declarations whose visited route equals the requested route exactly are kept.
   */
  fun getRouteDeclarations(route: Route): List<PsiElement> = getRouteDeclarationFiles(route)
    .flatMap { getRoutes(it.first, it.second) { routeFromIndex -> routeFromIndex == route } }
    .map { it.declaration }

  /**
   * Order: index names, then a single Spatie attribute element, then route files whose name prefix
   * starts the requested name.
   */
  fun getRouteNameDeclarations(name: String): List<RouteDeclaration> {
    val fileIndex = FileBasedIndex.getInstance()
    val projectRoutes = settings.routeFiles.routeFiles
    return getNameElements(fileIndex, name).ifEmpty {
      project.getService(SpatieRouteAttributesPackage::class.java)?.takeIf { it.enabled() }?.also { routeAttributesPackage ->
        CustomMethods.spatieRouteAttributeCall.getElementByRouteName(project, name)?.also { element ->
          return listOf(element)
        }
      }

      projectRoutes.files
        .flatMap routeFilesEntriesFlatMap@ { (relativePath, routeFileInfo) ->
          routeFileInfo.routeNamePrefix.takeIf { it.isNotEmpty() && name.startsWith(it) } ?: return@routeFilesEntriesFlatMap emptyList()
          val psiFile = settings.getProjectPsiFile(relativePath) as? PhpFile ?: return@routeFilesEntriesFlatMap emptyList()

          getRouteDeclarationsInFile(psiFile, routeFileInfo) { it.name == name }
        }
    }
  }

  /**
   * Scans only keys that start with the name's index prefix, parses them, and collects files whose
   * route name matches exactly; files are de-duplicated before parsing.
   */
  private fun getNameElements(fileIndex: FileBasedIndex, key: String): List<RouteDeclaration> {
    val files = linkedListOf<VirtualFile>()
    val namePrefix = Route.getRouteNameIndexPrefix(key)

    fileIndex.processAllKeys(LaravelRoutes.INDEX_KEY, { indexKey ->
      when (indexKey.startsWith(namePrefix)) {
        true -> {
          Route.createFromString(indexKey)?.also { route ->
            when (route.name) {
              key  -> fileIndex.getContainingFiles(LaravelRoutes.INDEX_KEY, indexKey, GlobalSearchScope.allScope(project))
                .forEach(files::add)
            }
          }
          // Both branches yield Unit so the when has one type; the true below keeps the scan
          // going.
          Unit
        }
        else -> Unit
      }

      true
    }, project)

    val routeDeclarations = files.distinct().flatMap { virtualFile ->
      getRoutes(virtualFile, null) { it.name == key }
    }

    return HelperCodeReferenceResolver.filterObjects(routeDeclarations) { it.declaration }.toList()
  }

  fun getRouteControllerDeclarations(classFqn: String, methodName: String): List<RouteDeclaration> {
    // For example UserController with show gives UserController@show, while __invoke gives the
    // class name alone.
    val fqn = classFqn + if (methodName == "__invoke") "" else "@$methodName"
    val fileBasedIndex = FileBasedIndex.getInstance()

    val firstPart = getControllerElements(fileBasedIndex, fqn, null)
    // Also searches each prefix whose non-empty namespace starts the fqn, since keys in such
    // groups store the shortened controller; distinct merges overlaps.
    val secondPart = settings.routeFiles.routeFiles.possiblePrefixes
      .filter { prefix -> prefix.namespace.let { namespace -> namespace.isNotEmpty && fqn.startsWith(namespace.value) } }
      .flatMap { prefix -> getControllerElements(fileBasedIndex, fqn, prefix) }

    return (firstPart + secondPart).distinct()
  }

  private fun getControllerElements(
    fileIndex: FileBasedIndex,
    fqn: String,
    prefix: RouteGroupInfo?,
  ): Collection<RouteDeclaration> {
    val result = linkedListOf<RouteDeclaration>()

    // Full target, compared with routes after the visitor has applied the group prefix.
    val routeTarget = ControllerRouteTargetFactory.controller(fqn)

    // Index keys store the controller without the group namespace
    val indexKey = ControllerRouteTargetFactory.controller(fqn.removePrefix(prefix?.namespace?.value ?: "")).convertToString()

    fileIndex.processAllKeys(LaravelRoutes.INDEX_KEY, { key ->
      if (key.endsWith(indexKey)) {
        val filesContainingKeys = fileIndex.getContainingFiles(LaravelRoutes.INDEX_KEY, key, GlobalSearchScope.allScope(project))
        for (file in filesContainingKeys) {
          // Without a given prefix, the file's own group info comes from settings; files outside
          // the project are skipped.
          val actualPrefix = prefix ?: settings.routeFiles.routeFiles.getFileInfo(settings.getInProjectPath(file) ?: continue)

          result += getRoutes(file, actualPrefix) { it.target == routeTarget }
        }
      }
      true
    }, project)

    return HelperCodeReferenceResolver.filterObjects(result) { it.declaration }
  }

  /**
   * With a prefix, the file's group info must equal it; without one, the file's info must be
   * confident or exactly RouteFileInfo.EMPTY, otherwise nothing is returned.
   */
  private inline fun getRoutes(
    virtualFile: VirtualFile,
    prefix: RouteGroupInfo?,
    filter: (Route) -> Boolean,
  ): List<RouteDeclaration> {
    val psiFile = PsiManager.getInstance(project).findFile(virtualFile) as? PhpFile ?: return emptyList()

    val routeInfo = psiFile.getRouteInfo()

    when {
      prefix != null  -> {
        if (prefix != routeInfo.info) return emptyList()
      }

      else -> {
        if (routeInfo.confident.not() && routeInfo != RouteFileInfo.EMPTY) return emptyList()
      }
    }

    val elementsMap = mutableMapOf<Route, PsiElement>()
    psiFile.acceptChildren(RouteNamesVisitor(elementsMap, settings, prefix))

    return getRouteDeclarationsInFile(psiFile, prefix, filter)
  }

  private inline fun getRouteDeclarationsInFile(
    phpFile: PhpFile,
    prefix: RouteGroupInfo?,
    filter: (Route) -> Boolean,
  ): List<RouteDeclaration> {
    // The visitor fills this map with each route it finds and the element declaring it, with the
    // prefix applied.
    val elementsMap = mutableMapOf<Route, PsiElement>()
    phpFile.acceptChildren(RouteNamesVisitor(elementsMap, settings, prefix))

    return elementsMap.entries
      .filter { filter(it.key) }
      .map { RouteDeclaration(it.key, it.value) }
  }

  companion object {
    /**
     * Shared index id; every lookup here reads keys from it.
     */
    val INDEX_KEY: ID<String, Unit> = ID.create<String, Unit>("selvotec.routes")
  }
}
