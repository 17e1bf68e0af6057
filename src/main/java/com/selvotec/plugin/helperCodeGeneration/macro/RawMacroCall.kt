/*
 * Holds one macro method found for a class, together with the PHP function that implements it, and
 * turns it into a CachedMacroCall. The factory `create` prepares the data: it chooses which
 * parameters to keep with `getParameters` and rewrites the function's resolved return types into
 * the types the generated method will show. `getCachedCall` runs later. It converts the PSI
 * parameters to MethodParameter values and records a string that locates the implementing
 * function.
 */
package com.selvotec.plugin.helperCodeGeneration.macro

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Parameter
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter
import com.selvotec.plugin.helperCodeGeneration.methods.enrichedConvertedStringTypes

class RawMacroCall(
    val classFqn: String,
    val methodName: String,
    private val parameters: List<Parameter>,
    private val returnTypes: List<String>,
    private val function: Function
) {
    fun getCachedCall(settings: LaravelIdeaSettings): CachedMacroCall {
        // Closures are located by in-project file path plus text offset, so a closure at offset
        // 120 in path p yields "p:120". The result is null when the file has no in-project path.
        // Named functions use their fqn.
        val functionSearchString = if (function.isClosure) {
            settings.getInProjectPath(function.containingFile)?.let { "$it:${function.textOffset}" }
        } else {
            function.fqn
        }

        return CachedMacroCall(
            classFqn,
            methodName,
            parameters.map { MethodParameter.createFromPsiParameter(it) },
            returnTypes,
            functionSearchString
        )
    }

    companion object {
        fun create(classFqn: String, methodName: String, function: Function, phpIndex: PhpIndex, fqn: String?, defaultType: String? = null): RawMacroCall {
            return RawMacroCall(
                classFqn,
                methodName,
                getParameters(function, classFqn),
                function.type.enrichedConvertedStringTypes(function.project, phpIndex) {
                    // Return types naming the macro target, either the passed fqn or classFqn,
                    // become $this so calls keep chaining on the same object.
                    when {
                        it == fqn -> "\$this"
                        it == classFqn -> "\$this"
                        // A void return is replaced by defaultType when one is given.
                        it == "\\void" -> defaultType ?: "\\void"
                        // Closure becomes $this only for this one mixin fqn and stays Closure
                        // everywhere else.
                        it == "\\Closure" -> if (fqn == "\\Kirschbaum\\PowerJoins\\Mixins\\JoinRelationship") "\$this" else "\\Closure"
                        // Anonymous class types cannot be written in generated code, so they are
                        // shown as object.
                        it.startsWith("__anonymous@") -> "object"
                        else -> it
                    }
                }.ifEmpty { listOf(defaultType ?: "mixed") },
                function
            )
        }

        /**
         * Only for Eloquent query builder classes, drops a leading parameter that receives the
         * builder itself. That parameter is recognised by its declared type or, when it has no
         * type, by its name. Examples: (Builder $query, $col) gives [$col]; ($q, $col) gives
         * [$col]; (string $col) stays unchanged.
         */
        private fun getParameters(function: Function, classFqn: String): List<Parameter> {
            val parameters = function.parameters.toList()

            // Do not add extra arguments when generating method based on macro in query builder
            if (!EloquentSpecificClasses.isEloquentQueryBuilderFqn(classFqn)) {
                return parameters
            }

            if (parameters.isEmpty()) return parameters

            val first = parameters.first()

            val types = first.declaredType.types

            if (types.isNotEmpty()) {
                if (types.any { EloquentSpecificClasses.isEloquentQueryBuilderFqn(it) }) {
                    return parameters.takeLast(parameters.size - 1)
                }

                // A typed first parameter that is not a builder is kept, and the name check below
                // is skipped.
                return parameters
            }

            val possibleParameterNames = setOf("builder", "query", "q")

            if (possibleParameterNames.contains(first.name)) {
                return parameters.takeLast(parameters.size - 1)
            }

            return parameters
        }
    }
}
