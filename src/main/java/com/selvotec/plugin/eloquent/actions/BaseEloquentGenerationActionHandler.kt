/*
 * Base handler for Eloquent in-class generation. It returns createModel as the base settings id
 * used when guessing namespaces, and it accepts a class only when eloquentInfo resolves for it.
 */
package com.selvotec.plugin.eloquent.actions

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.generation.actions.BaseInClassGenerationActionHandler
import com.selvotec.plugin.generation.actions.CodeGenerationFetch

abstract class BaseEloquentGenerationActionHandler(settingsFetch: CodeGenerationFetch) : BaseInClassGenerationActionHandler(settingsFetch) {
    override fun getBaseSettingsIdForGuessNamespaces(): String {
        return "createModel"
    }

    override fun checkPhpClass(phpClass: PhpClass): Boolean = phpClass.eloquentInfo() != null
}
