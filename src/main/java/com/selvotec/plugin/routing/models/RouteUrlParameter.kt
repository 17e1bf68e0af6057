/*
 * Models one placeholder from a route URL and links it to a model class. The optional flag comes
 * from a trailing '?', and findModelByName picks candidates whose decapitalized class name equals
 * name, breaking ties by a score.
 */
package com.selvotec.plugin.routing.models

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.helpers.isInVendor
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.decapitalize

// todo: find variable for order
class RouteUrlParameter(val fullName: String) {
    val name: String = fullName.getFirstWord()
    val optional: Boolean = fullName.endsWith('?')

    /**
     * Returns null when no class matches, or when several match but none of them yields
     * eloquentInfo.
     */
    fun findModelByName(models: Set<Fqn>, settings: LaravelIdeaSettings): Fqn? {
        val modelCandidates = models.filter {
            it.className.decapitalize() == name
        }

        return when (modelCandidates.size) {
            0 -> null
            1 -> modelCandidates.first()
            else -> modelCandidates
                .mapNotNull { it.eloquentInfo(settings.phpIndex) }
                .minByOrNull {
                    // Prefer project models over vendor ones, and models with a known class over both
                    val modelInVendorMultiplier = when (it.realModelClass?.isInVendor(settings)) {
                        // The lowest score wins: a class string of length 8 scores 8 in the
                        // project, 10008 in vendor and 20008 when the real model class is null.
                        false -> 0
                        true -> 10000
                        null -> 20000
                    }
                    val shortModelNameMultiplier = it.modelClass.value.length
                    modelInVendorMultiplier + shortModelNameMultiplier
                }?.modelClass
        }

    }

    companion object {
        fun createFromString(fullName: String): RouteUrlParameter? {
            // Accepts only letters, digits, underscore, backslash and colon, with at most one
            // trailing '?'; an empty string fails because of the '+'.
            if (!fullName.matches(Regex("^[a-zA-Z0-9_\\\\:]+\\??$"))) return null

            return RouteUrlParameter(fullName)
        }
    }
}
