/*
 * Builds controller route targets from a route's PHP action argument, using the group's namespace
 * and optional group controller. getRouteTarget first tries the argument as one resolved string,
 * then as an array, either with a "controller" key or as a one- or two-value list. Every path that
 * finds a controller ends in controller() or controllerAction(), which pass the class through Fqn
 * and, when there is an action, join it with "@". Anything that matches none of these shapes gives
 * RouteTarget.EMPTY.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteTarget

object ControllerRouteTargetFactory : RouteTargetFactory {
    /**
     * Prefix that RouteControllerTarget.convertToString writes before the target, giving text such
     * as "c:<target>".
     */
    const val KEY: String = "c"

    /**
     * Wraps the given text unchanged and skips the Fqn pass that controller() and
     * controllerAction() apply.
     */
    override fun createFromString(s: String): RouteControllerTarget {
        return RouteControllerTarget(s)
    }

    override fun getRouteTarget(
        groupInfo: RouteGroupInfo,
        psiElement: PsiElement,
        stringValueResolver: StringValueResolver
    ): RouteTarget {
        // With a group controller, the resolved string is taken as the action on that controller;
        // without one, it is taken as the controller class itself, with no action.
        psiElement.getStringValue(stringValueResolver)?.value?.let { targetValue ->
            groupInfo.controller?.also { controller ->
                return controllerAction(
                    groupInfo.namespace + controller.getNormalizedNamespace(),
                    targetValue
                )
            } ?: return controller(
                groupInfo.namespace + targetValue.getNormalizedNamespace()
            )
        }

        // Array form; the whole array stands in for the controller element when no "controller"
        // key is present.
        if (psiElement is ArrayCreationExpression) {
            // Without a "controller" key the array itself describes the controller
            val controllerElement: PhpPsiElement = psiElement
                .hashElements
                .find { it.key?.getStaticStringValue() == "controller" }
                ?.value
                ?: psiElement
            // A static string here, from the "controller" key or the array itself, names a
            // controller with no action.
            controllerElement.getStaticStringValue()?.also { targetValue ->
                return controller(groupInfo.namespace + targetValue.getNormalizedNamespace())
            }

            if (controllerElement is ArrayCreationExpression) {
                // A one-value list names only the controller, and a two-value list names the
                // controller then the action, e.g. two values give "<namespace+first>@<second>";
                // any other size falls through to EMPTY.
                controllerElement.getStringValues(stringValueResolver).also {
                    if (it.size == 1) {
                        return controller(groupInfo.namespace + it[0].value.getNormalizedNamespace())
                    } else if (it.size == 2) {
                        return controllerAction(groupInfo.namespace + it[0].value.getNormalizedNamespace(), it[1].value)
                    }
                }
            }
        }

        // Reached when neither the string path nor the array path returned a target.
        return RouteTarget.EMPTY
    }

    fun controller(controllerFqn: String): RouteControllerTarget {
        return RouteControllerTarget(prepareController(controllerFqn))
    }

    fun controllerAction(controllerFqn: String, action: String): RouteControllerTarget {
        return RouteControllerTarget("${prepareController(controllerFqn)}@${action}")
    }

    /**
     * Routes every controller name through Fqn so both builders store the same canonical form.
     */
    private fun prepareController(controllerFqn: String): String {
        return Fqn.createFromString(controllerFqn).value
    }
}
