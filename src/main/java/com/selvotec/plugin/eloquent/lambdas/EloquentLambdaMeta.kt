/*
 * Works out which model a closure passed to a query method operates on, so the closure's builder
 * parameter can be typed. create looks at where the closure sits in the PSI. As a direct argument,
 * the call's name selects a same-builder case, a relation-path case or a morph case with an
 * explicit class. As a value in an array given to with/load-style methods, the array key becomes
 * the relation path. getEloquentInfo then resolves the model from that data.
 */
package com.selvotec.plugin.eloquent.lambdas

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.eloquent.Eloquent
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodClassWrapper

/**
 * A closure given to a query method: where(fn($q)), whereHas('posts.comments', fn($q)), with(['posts' => fn($q)]),
 * whereHasMorph('commentable', Post::class, fn($q)).
 * The closure parameter is a builder of the calling model, of the model at the end of relationPath, or of the exact model.
 */
class EloquentLambdaMeta private constructor(
    val methodReference: MethodReference?,
    val relationPath: String?,
    private val exactModelFqn: String?,
) {
    /** The query builder class of an exactly known model */
    val exactEloquentModelFqn: String?
        get() = exactModelFqn?.let { EloquentSpecificClasses.getQueryBuilderFqn(it) }

    /** A closure of a relation method receives an Eloquent builder whatever the relation resolves to */
    val additionalPhpType: String?
        get() = if (relationPath != null || exactModelFqn != null) EloquentSpecificClasses.eloquentBuilderFqn.toString() else null

    /**
     * Order matters: an exact model wins. Otherwise the receiver's model is used, narrowed by the
     * relation path when there is one. Returns null when the receiver has no model info or the
     * path does not resolve.
     */
    fun getEloquentInfo(phpIndex: PhpIndex): EloquentInfo? {
        exactModelFqn?.let { return it.eloquentInfo(phpIndex) }
        val classReference = methodReference?.classReference as? PhpTypedElement ?: return null
        val info = EloquentMethodClassWrapper.getInfoFromTyped(classReference) ?: return null
        val path = relationPath ?: return info
        return info.getRelationByPath(path)?.classInfo()
    }

    companion object {
        /**
         * Closures of these methods receive the same builder as the call itself, so no path is
         * stored.
         */
        private val sameBuilderMethods = setOf("where", "orWhere", "whereNot", "orWhereNot", "when", "unless", "tap")
        /**
         * Relation methods plus the whereRelation variants. Their closure follows a relation path
         * string given as the first argument.
         */
        private val relationMethods = Eloquent.relationFieldAndLambdaMethods + setOf("whereRelation", "orWhereRelation")
        private val arrayRelationMethods = setOf("with", "withCount", "withExists", "load", "loadCount", "loadMissing")

        fun create(lambda: Function): EloquentLambdaMeta? {
            // Named functions are rejected; only anonymous callbacks are classified.
            if (!lambda.isClosure) return null
            // The function's parent is the element that is compared against the argument list here
            // and against the array nesting below.
            val closure = lambda.parent ?: return null
            val parameterList = closure.parent as? ParameterList
            if (parameterList != null) {
                val reference = parameterList.parent as? MethodReference ?: return null
                // The closure's position among the arguments, or -1 when it is not a direct
                // argument.
                val index = parameterList.parameters.indexOf(closure)
                // A closure inside an argument list never falls through to the array case. Calls
                // with any other name give null.
                return when (reference.name) {
                    in sameBuilderMethods -> EloquentLambdaMeta(reference, null, null)
                    in relationMethods -> {
                        // Only the second argument is the callback. whereHas('posts', fn($q))
                        // gives index 1; a closure in any other slot gives null.
                        if (index != 1) return null
                        val path = (reference.getParameter(0) as? StringLiteralExpression)?.contents ?: return null
                        EloquentLambdaMeta(reference, path, null)
                    }
                    in Eloquent.morphRelationFieldAndLambdaMethods -> {
                        // whereHasMorph('commentable', Post::class, fn($q)) puts the closure at
                        // index 2 and the model class constant at index 1.
                        if (index != 2) return null
                        val classConstant = reference.getParameter(1) as? ClassConstantReference ?: return null
                        val modelFqn = (classConstant.classReference as? ClassReference)?.fqn ?: return null
                        EloquentLambdaMeta(reference, null, modelFqn)
                    }
                    else -> null
                }
            }

            // For with(['posts' => fn($q)]), two levels above the closure must be an array hash
            // element. Three levels above that element, as checked on the next line, must be the
            // method reference.
            val hashElement = closure.parent?.parent as? ArrayHashElement ?: return null
            val reference = hashElement.parent?.parent?.parent as? MethodReference ?: return null
            if (reference.name !in arrayRelationMethods) return null
            // Only a literal string key gives a path; a variable key gives null. A dotted key such
            // as 'posts.comments' is kept whole for getRelationByPath.
            val path = (hashElement.key as? StringLiteralExpression)?.contents ?: return null
            return EloquentLambdaMeta(reference, path, null)
        }
    }
}
