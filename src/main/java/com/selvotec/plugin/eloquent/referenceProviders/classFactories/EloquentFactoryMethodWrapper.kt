/*
 * Supplies model info for a factory method by taking the class that holds it and resolving,
 * through the project's PHP index and plugin settings, which model that factory class builds. A
 * method outside any class gives null.
 */
package com.selvotec.plugin.eloquent.referenceProviders.classFactories

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class EloquentFactoryMethodWrapper(private val method: Method) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        val phpClass = method.containingClass ?: return null
        return EloquentFactory.getEloquentInfoFromFactoryClass(phpClass, PhpIndex.getInstance(method.project), LaravelIdeaSettings.getInstance(method.project))
    }
}
