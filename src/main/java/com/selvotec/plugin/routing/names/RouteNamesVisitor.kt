/*
 * Walks PHP PSI and records every route whose name can be resolved statically into a shared map
 * from Route to the element that declares it. visitElement sorts each method call: calls on the
 * Route facade or a router variable go to processMethod, `routes` calls go to the Auth handling,
 * and a small table of other facades is checked last. A `group` call starts a nested visitor over
 * the call's children with the merged group info, so prefixes build up as nesting deepens.
 * Resource calls first collect chained modifiers from enclosing calls and then apply the option
 * array before expanding into per-action routes. Every collector writes into the same map, so a
 * later route with an equal key replaces the element stored earlier.
 */
package com.selvotec.plugin.routing.names

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.helpers.getStringKeyValuesWithElements
import com.selvotec.plugin.common.helpers.getStringKeys
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.RecursiveAppFunctionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.RecursiveFacadeClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.RecursiveVariableNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.stringValues.staticStringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import com.selvotec.plugin.extension.settings.dynamic.routing.StandardRouteActionMethod
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget
import com.selvotec.plugin.routing.models.targets.McpServerRouteTargetFactory
import com.selvotec.plugin.routing.resourceMethods.ApiResourceMethod
import com.selvotec.plugin.routing.resourceMethods.ApiSingletonResourceMethod
import com.selvotec.plugin.routing.resourceMethods.ResourceRouteMethod
import com.selvotec.plugin.routing.resourceMethods.SingletonResourceMethod
import com.selvotec.plugin.routing.resourceMethods.StandardResourceMethod
import com.lorlalin.plugin_pack.linkedListOf

/**
 * The map is passed unchanged to every nested visitor created for groups, so all nesting levels
 * fill one result; baseRouteInfo is the group info built up by outer groups and is null only for
 * the top-level visitor.
 */
class RouteNamesVisitor(
  private val map: MutableMap<Route, PsiElement>,
  private val settings: LaravelIdeaSettings,
  baseRouteInfo: RouteGroupInfo? = null
) : PsiRecursiveElementWalkingVisitor() {
  /**
   * Fixed for the life of this visitor; entering a group makes a new visitor with `info +
   * groupInfo` instead of changing this value.
   */
  private val info: RouteGroupInfo = baseRouteInfo ?: RouteGroupInfo.getBaseRouteInfo(settings)
  private val stringValueResolver = staticStringValueResolver

  /**
   * When processMethod reports the call as handled, the method returns before super.visitElement,
   * so this visitor does not descend into that call; a group's children have then already been
   * walked by the nested visitor.
   */
  override fun visitElement(element: PsiElement) {
    if (element is MethodReference) {
      val methodName = element.name ?: return

      if (routeClassReferenceCondition.accept(MethodReferenceCompletionContext(element))) {
        if (processMethod(element, methodName)) {
          return
        }
      } else if (methodName == "routes") {
        processAuthRoutes(element, info)
      } else {
        // A facade method matches only when the receiver is a plain ClassReference whose fqn is in
        // the set exactly as written; calls on variables or chained calls never match here.
        facadeRouteMethods
          .firstOrNull { method ->
            method.methodName == methodName &&
              (element.classReference as? ClassReference)?.let { method.facadeFqns.contains(it.fqn) } == true
          }
          ?.let { collectFacadeRoute(element, it.actionMethod) }
      }
    }

    // Reached for non-call elements, for calls processMethod did not handle, and after the auth or
    // facade branches, so their arguments are still searched for nested route calls.
    super.visitElement(element)
  }

  /**
   * Resolves the call with the facade's own action method rather than one from the settings table;
   * a route that comes back empty is not stored.
   */
  private fun collectFacadeRoute(element: MethodReference, actionMethod: RouteActionMethod) {
    val pureRoute = settings.dynamicConfig.routing.getRouteGetCallInfo(element, stringValueResolver, actionMethod) ?: return
    val route = info.getRoute(pureRoute)
    if (route.isNotEmpty()) {
      map[route] = element
    }
  }

  /**
   * Returns true when the call was consumed and its children must not be walked again; the
   * branches are tested in order, so `group` wins over any same-named entry in routeActionMethods.
   */
  private fun processMethod(methodReference: MethodReference, methodName: String): Boolean = when {
    // True only if the group info resolves; otherwise false is returned and the caller keeps
    // walking the children with the current, unchanged info.
    methodName == "group" -> {
      settings.dynamicConfig.routing
        .getRouteGroupCallInfo(methodReference, stringValueResolver)?.value
        ?.let { methodReference.acceptChildren(RouteNamesVisitor(map, settings, info + it)) } != null
    }
    // Returns true even when the route cannot be resolved or is empty, so the arguments of a route
    // action call are never searched for further routes.
    settings.dynamicConfig.routing.routeActionMethods[methodName] != null -> {
      val pureRoute = settings.dynamicConfig.routing.getRouteGetCallInfo(
        methodReference,
        stringValueResolver,
        settings.dynamicConfig.routing.routeActionMethods[methodName]!!
      )
      if (pureRoute != null) {
        val route = info.getRoute(pureRoute)
        if (route.isNotEmpty()) {
          map[route] = methodReference
        }
      }
      true
    }
    methodName == "resources" -> {
      processResources(methodReference, info, StandardResourceMethod)
      true
    }
    methodName == "apiResources" -> {
      processResources(methodReference, info, ApiResourceMethod)
      true
    }
    getResourceRouteMethodByName(methodName) != null -> {
      val method = getResourceRouteMethodByName(methodName)!!
      processResource(methodReference, info, method)
      true
    }
    else -> {
      // For `Route::get('a', X::class)->name('a.b')` the outer `name` call matches no branch, so
      // the receiver `get` call is tried; recursion goes down the chain until one call is handled
      // or a non-call receiver ends it with false.
      val classReference = methodReference.classReference
      if (classReference is MethodReference) {
        // Chaining case
        val classReferenceMethodName = classReference.name

        classReferenceMethodName != null && processMethod(classReference, classReferenceMethodName)
      } else {
        false
      }
    }
  }

  private fun processResource(
    methodReference: MethodReference,
    routeGroupInfo: RouteGroupInfo,
    resourceRouteMethod: ResourceRouteMethod
  ) {
    // Every generated resource route is prefixed by the current group info before it is stored,
    // keyed to the element ResourceRouteNames reports for it.
    val resourceRouteNames = getResourceRouteNames(methodReference, resourceRouteMethod)

    resourceRouteNames.forEach {
      map[routeGroupInfo.getRoute(it.route)] = it.element
    }
  }

  private fun getResourceRouteNames(
    methodReference: MethodReference,
    resourceRouteMethod: ResourceRouteMethod
  ): Collection<ResourceRouteElement> {
    val parameters = methodReference.parameters

    // A resource call needs both the URL and the controller argument; with fewer than two
    // arguments, or a URL that does not resolve, no routes are produced.
    if (parameters.size < 2) {
      return emptyList()
    }

    val routeUrl = parameters[0].getStringValue(stringValueResolver)?.value ?: return emptyList()
    // Chained modifiers such as `->only()` are gathered first, and the option array in the third
    // argument is applied to the same object afterwards.
    val resourceRouteNames = findInfoInParents(methodReference, resourceRouteMethod)

    val optionArray = methodReference.getParameter(2)

    if (optionArray is ArrayCreationExpression) {
      for (hashElement in optionArray.hashElements) {
        val key = hashElement.key?.getStaticStringValue() ?: continue

        when (key) {
          "except" -> hashElement.value?.let { resourceRouteNames.processExceptElement(it) }
          "only" -> hashElement.value?.let { resourceRouteNames.processOnlyElement(it) }
          "names" -> hashElement.value?.let { resourceRouteNames.processNamesElement(it) }
          "as" -> resourceRouteNames.baseRoutePrefix = hashElement.value
            ?.getStringValue(stringValueResolver)
            ?.value
            ?.let { "$it." }
            ?: ""
        }
      }
    }

    return resourceRouteNames.getAllNames(
      methodReference,
      routeUrl,
      parameters[1].getStringValue(stringValueResolver)?.value
    )
  }

  /**
   * Handles `resources([...])`, whose only useful argument is an array literal mapping URLs to
   * controllers; any other first argument is ignored.
   */
  private fun processResources(
    methodReference: MethodReference,
    routeGroupInfo: RouteGroupInfo,
    resourceMethod: ResourceRouteMethod
  ) {
    val parameters = methodReference.parameters
    if (parameters.isEmpty() || parameters[0] !is ArrayCreationExpression) {
      return
    }

    val array = parameters[0] as ArrayCreationExpression
    
    array.getStringKeyValuesWithElements(stringValueResolver).forEach { (routeUrl, arrayValue) ->
      val routeInfo = ResourceRouteNames.getBaseResourceInfo(routeUrl)

      val resourceRoutes = resourceMethod
        .getPossibleMethodNames(methodReference)
        .mapNotNull {
          // The route name is the base prefix from the URL with each possible action name appended
          // directly; actions for which getRoute returns null are dropped.
          resourceMethod.getRoute(
            it,
            routeInfo.routePrefix + it,
            routeInfo.modelParameterName,
            routeInfo.urlPrefix,
            arrayValue.value.getNormalizedNamespace()
          )?.let { route -> routeGroupInfo.getRoute(route) }
        }

      // These routes point at the controller value inside the array, not at the `resources` call
      // itself.
      resourceRoutes.forEach { map[it] = arrayValue.element }
    }
  }

  private fun processAuthRoutes(methodReference: MethodReference, routeGroupInfo: RouteGroupInfo) {
    if (!authFacadeCondition.accept(MethodReferenceCompletionContext(methodReference))) {
      return
    }

    // The Auth routes are a fixed list whose URLs and names are still run through the group info,
    // so an enclosing prefix applies to them too.
    authRouteNames.forEach { map[routeGroupInfo.getRoute(it)] = methodReference }

    val array = methodReference.getParameter(0) as? ArrayCreationExpression
    // Only the presence of a `verify` key in the first-argument array decides this; its value is
    // never read.
    val verify = array?.getStringKeys()?.any { it.key == "verify" } ?: false

    if (verify) {
      authRouteVerificationNames.forEach { map[routeGroupInfo.getRoute(it)] = methodReference }
    }
  }

  /**
   * Walks outward through the calls that chain on the resource call, such as
   * `resource(...)->only(...)->names(...)`, and stops at the first parent that is not a method
   * call.
   */
  private fun findInfoInParents(
    methodReference: MethodReference,
    resourceRouteMethod: ResourceRouteMethod
  ): ResourceRouteNames {
    val mutableRouteNames = ResourceRouteNames(resourceRouteMethod)
    var parent: PsiElement = methodReference.parent

    while (parent is MethodReference) {
      // `name('index', 'photos.list')` maps one action to a custom route name and anchors it at
      // the action argument; empty or unresolvable parts are skipped.
      if (parent.name == "name" && parent.parameters.size >= 2) {
        val paramName = parent.parameters[0].getStaticStringValue()
        val routeName = parent.parameters[1].getStringValue(stringValueResolver)?.value

        if (!paramName.isNullOrEmpty() && !routeName.isNullOrEmpty()) {
          mutableRouteNames.names[paramName] = RouteNameElement(routeName, parent.parameters[0])
        }
      } else if (parent.name == "names") {
        if (parent.parameters.isNotEmpty()) {
          processNames(parent, mutableRouteNames)
        }
      } else if (parent.name == "only") {
        // Each `only` or `except` replaces the set collected earlier, and because the walk moves
        // outward, the outermost call's set is the one kept.
        mutableRouteNames.only = collectParameterStringValues(parent)
      } else if (parent.name == "except") {
        mutableRouteNames.except = collectParameterStringValues(parent)
      } else if (parent.name == "shallow") {
        mutableRouteNames.shallow = true
      }

      parent = parent.parent
    }

    return mutableRouteNames
  }

  /**
   * An array argument maps each action to a route name anchored at its value; any other argument
   * that resolves to a string becomes the parent name instead.
   */
  private fun processNames(parent: MethodReference, mutableRouteNames: ResourceRouteNames) {
    val namesParameter = parent.parameters[0]

    if (namesParameter is ArrayCreationExpression) {
      namesParameter.getStringKeyValuesWithElements(stringValueResolver).forEach { (itemKey, itemResult) ->
        mutableRouteNames.names[itemKey] = RouteNameElement(itemResult.value, itemResult.element)
      }
    } else {
      namesParameter.getStringValue(stringValueResolver)?.value?.let { mutableRouteNames.parentName = it }
    }
  }

  /**
   * Accepts both `only('index', 'show')` and `only(['index', 'show'])`; arguments that are neither
   * a literal nor an array are ignored, and repeated names collapse into one entry.
   */
  private fun collectParameterStringValues(parent: MethodReference): MutableSet<String> {
    val res = mutableSetOf<String>()

    for (parameter in parent.parameters) {
      when (parameter) {
        is StringLiteralExpression -> res.add(parameter.contents)
        is ArrayCreationExpression -> {
          res.addAll(parameter.getStringValues(stringValueResolver).map { it.value })
        }
      }
    }

    return res
  }

  companion object {
    /**
     * A call counts as a router call when any one of these three conditions accepts it: the Route
     * facade, a `router` parameter, or a `router` variable.
     */
    private val routeClassReferenceCondition = conditionAny(
        RecursiveFacadeClassNameCondition.createByFacadeName("Route"),
        // Router var/param case
        RecursiveAppFunctionParameterCondition("router"),
        RecursiveVariableNameCondition("router")
    )
    private val authFacadeCondition = FacadeNameCondition("Auth")
    /**
     * Both the full and the short alias name are listed because the receiver's fqn is compared as
     * plain text.
     */
    private val facadeRouteMethods = listOf(
      FacadeRouteMethod(
        setOf("\\Livewire\\Volt\\Volt", "\\Volt"),
        "route",
        StandardRouteActionMethod.standard("Livewire")
      ),
      FacadeRouteMethod(
        setOf("\\Laravel\\Mcp\\Facades\\Mcp", "\\Mcp"),
        "web",
        StandardRouteActionMethod(1, 2, "POST", McpServerRouteTargetFactory),
      ),
    )

    private val authRouteNames = linkedListOf(
      Route.create("login", "login", "GET", RouteTarget.EMPTY),
      Route.create("logout", "logout", "GET", RouteTarget.EMPTY),
      Route.create("register", "register", "GET", RouteTarget.EMPTY),
      Route.create("password.request", "password/reset", "GET", RouteTarget.EMPTY),
      Route.create("password.email", "password/email", "POST", RouteTarget.EMPTY),
      Route.create("password.reset", "password/reset/{token}", "GET", RouteTarget.EMPTY),
      Route.create("password.update", "password/reset", "POST", RouteTarget.EMPTY),
      Route.create("password.confirm", "password/confirm", "GET", RouteTarget.EMPTY)
    )

    private val authRouteVerificationNames = linkedListOf(
      Route.create("verification.notice", "email/verify", "GET", RouteTarget.EMPTY),
      Route.create("verification.verify", "email/verify/{id}/{hash}", "GET", RouteTarget.EMPTY),
      Route.create("verification.resend", "email/resend", "POST", RouteTarget.EMPTY)
    )

    /**
     * Covers the single-resource forms only; the plural `resources` and `apiResources` are matched
     * by name in processMethod before this lookup runs.
     */
    fun getResourceRouteMethodByName(name: String?): ResourceRouteMethod? = when (name) {
      "resource" -> StandardResourceMethod
      "apiResource" -> ApiResourceMethod
      "singleton" -> SingletonResourceMethod
      "apiSingleton" -> ApiSingletonResourceMethod
      else -> null
    }
  }

  /**
   * These overrides do not call super, so whitespace, comments and template (non-PHP) elements are
   * neither inspected nor descended into.
   */
  override fun visitWhiteSpace(space: PsiWhiteSpace) {
    // skip all
  }

  override fun visitComment(comment: PsiComment) {
    // skip all
  }

  override fun visitOuterLanguageElement(element: OuterLanguageElement) {
    // skip html
  }

  /**
   * Binds a facade method name to the accepted class names and to the action method used to read
   * its arguments.
   */
  private class FacadeRouteMethod(
    val facadeFqns: Set<String>,
    val methodName: String,
    val actionMethod: RouteActionMethod,
  )

}
