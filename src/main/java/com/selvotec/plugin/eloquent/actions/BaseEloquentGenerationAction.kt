/*
 * Base for in-class generation actions that are offered only when the class is an Eloquent model;
 * the settings argument plays no part in the check.
 */
package com.selvotec.plugin.eloquent.actions

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.actions.BaseInClassGenerationAction

abstract class BaseEloquentGenerationAction : BaseInClassGenerationAction() {
    override fun getPhpClassAvailability(phpClass: PhpClass, settings: LaravelIdeaSettings): Boolean {
        return phpClass.isEloquentModel()
    }
}
