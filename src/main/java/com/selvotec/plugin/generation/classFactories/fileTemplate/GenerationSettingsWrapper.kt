/*
 * Resolves the base class for generated code from FQNs supplied by subclasses and turns it into a
 * parent clause. getBaseClass checks the primary FQN against the PHP index, then the fallback.
 * getParentClassCode builds on that result.
 */
package com.selvotec.plugin.generation.classFactories.fileTemplate

import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getAnyByFQNFiltered
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ParentClassCode

abstract class GenerationSettingsWrapper {
    abstract fun getTemplateName(): String
    abstract fun getOptions(): List<CodeGenerationOption>
    abstract fun getBaseSettings(): CodeGenerationSettings

    protected abstract fun getBaseClassFqn(): String
    protected abstract fun getFallbackBaseClassFqn(): String?

    fun getBaseClass(phpIndex: PhpIndex): GenerationBaseClass? {
        val baseClassFqn = getBaseClassFqn().getNormalizedNamespace()

        // An empty primary FQN skips the index lookup and goes straight to the fallback, and so
        // does a primary FQN the index cannot find.
        if (baseClassFqn.isNotEmpty()) {
            phpIndex.getAnyByFQNFiltered(baseClassFqn)?.let {
                return GenerationBaseClass(Fqn.createFromFqnString(baseClassFqn), it)
            }
        }

        getFallbackBaseClassFqn()?.let {
            it.getNormalizedNamespace()?.let { fallbackBaseClassFqn ->
                phpIndex.getAnyByFQNFiltered(fallbackBaseClassFqn)?.let { phpClass ->
                    return GenerationBaseClass(Fqn.createFromFqnString(fallbackBaseClassFqn), phpClass)
                }
            }
        }

        // Reached when neither FQN resolved or the fallback is null.
        return null
    }

    fun getParentClassCode(phpIndex: PhpIndex): ParentClassCode {
        return getBaseClass(phpIndex)?.let {
            // A resolved interface becomes a single implemented interface rather than an extended
            // class, and no base class gives ParentClassCode.EMPTY.
            if (it.phpClass.isInterface)
                ParentClassCode.createOneInterface(it.fqn)
            else
                ParentClassCode.createClass(it.fqn)
        } ?: ParentClassCode.EMPTY
    }
}
