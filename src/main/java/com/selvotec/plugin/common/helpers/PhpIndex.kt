/*
 * Provides PHP index helpers that find Eloquent models, controllers and service providers as
 * subclasses of base classes. `getAllSubPhpClasses` does the gathering by collecting everything
 * `processAllSubclasses` reports. The service-provider collectors call `checkProcessCancelled`
 * before each callback. The filtered lookups pass index candidates through
 * `HelperCodeReferenceResolver.filterCandidates` and keep the first one.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.referenceResolvers.HelperCodeReferenceResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.linkedListOf

fun PhpIndex.getAllEloquentModels(): List<PhpClass> {
    // Keeps only real classes. It drops anything under `\Illuminate\` except
    // `\Illuminate\Notifications\DatabaseNotification`, and it drops `\Eloquent` itself.
    return getAllSubPhpClasses(EloquentSpecificClasses.eloquentModelClass).filter { phpClass ->
        phpClass.isReal() &&
                !(phpClass.fqn.startsWith("\\Illuminate\\") && phpClass.fqn != "\\Illuminate\\Notifications\\DatabaseNotification") &&
                phpClass.fqn != "\\Eloquent"
    }
}

fun PhpIndex.getAllEloquentModelFqn(): Set<Fqn> {
    return getAllEloquentModels().map { it.getFqnObject() }.toSet()
}

fun Project.getAllControllerClasses(): List<PhpClass> {
    val phpIndex = PhpIndex.getInstance(this)
    // The three subclass lists can overlap, for example when the configured base class is
    // `\Illuminate\Routing\Controller`. `distinct` then removes the repeated classes.
    return (phpIndex.getAllSubPhpClasses(
        LaravelIdeaSettings.getInstance(this).state.controllersBaseClass.getNormalizedNamespace()
    ) +
            phpIndex.getAllSubPhpClasses("\\Illuminate\\Routing\\Controller") +
            phpIndex.getAllSubPhpClasses("\\Laravel\\Lumen\\Routing\\Controller"))
        .filter { it.isReal() }
        .distinct()
}

inline fun PhpIndex.processServiceProviders(callback: (PhpClass) -> Unit) {
    getAllSubPhpClasses(FrameworkClasses.serviceProvider).forEach(callback)
}

inline fun <T> PhpIndex.collectCollectionFromServiceProviders(callback: (PhpClass) -> Iterable<T>): List<T> {
    return getAllSubPhpClasses(FrameworkClasses.serviceProvider).flatMap { serviceProvider ->
        checkProcessCancelled()

        callback(serviceProvider)
    }
}

inline fun <T> PhpIndex.collectValueFromServiceProviders(callback: (PhpClass) -> T): List<T> {
    return getAllSubPhpClasses(FrameworkClasses.serviceProvider).map { serviceProvider ->
        checkProcessCancelled()

        callback(serviceProvider)
    }
}

/**
 * Collects every subclass of the given class through `processAllSubclasses`.
 */
fun PhpIndex.getAllSubPhpClasses(fqn: String): List<PhpClass> {
    checkProcessCancelled()
    return linkedListOf<PhpClass>().also { res ->
        processAllSubclasses(fqn) { phpClass ->
            res.add(phpClass)
            // Returning true tells `processAllSubclasses` to continue, so the list receives every
            // subclass reported.
            true
        }
    }
}

fun PhpIndex.getAllSubPhpClasses(fqn: Fqn): List<PhpClass> = getAllSubPhpClasses(fqn.value)

/**
 * Returns the first candidate left after filtering, or null when none remain.
 */
fun PhpIndex.getAnyByFQNFiltered(fqn: String): PhpClass? = HelperCodeReferenceResolver.filterCandidates(getAnyByFQN(fqn)).firstOrNull() as PhpClass?

fun PhpIndex.getClassByFQNFiltered(fqn: String): PhpClass? = HelperCodeReferenceResolver.filterCandidates(getClassesByFQN(fqn)).firstOrNull() as PhpClass?

fun PhpIndex.getClassByFQNFiltered(fqn: Fqn): PhpClass? = getClassByFQNFiltered(fqn.value)
