/*
 * Infers PHP types for variables. It gives a fixed router class for $router outside any method,
 * and $this types for closures in route files, macro bodies, returned mixin closures and Nova
 * resource classes. It also types the first parameter of closures and of Eloquent scope methods.
 * getType returns either concrete class names or deferred signatures, written as "#" plus this
 * provider's key, a kind tag and '%'-separated fields. complete later splits those signatures and
 * resolves them through the PHP index and Eloquent metadata. Every path in getType is gated by the
 * plugin settings.
 */
package com.selvotec.plugin.extension.typeProviders

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.helpers.decodePhpTypeFromBase64
import com.selvotec.plugin.common.helpers.encodeToBase64
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.isEloquentScope
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.lambdas.EloquentLambdaMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.nova.NovaPackage
import com.selvotec.plugin.routing.helpers.isRouteFile

class VariableTypeProvider : PhpTypeProvider4 {
    /**
     * Key character embedded in every deferred signature built below; complete strips exactly "#"
     * plus this key, so both sides depend on it staying the same.
     */
    override fun getKey() = '\u8596'

    /**
     * Always null here; deferred signatures from this provider are resolved only in complete.
     */
    override fun getBySignature(expression: String?, visited: MutableSet<String>?, depth: Int, project: Project?): Nothing? {
        return null
    }

    /**
     * Checks run in order: $router first, then $this inside a closure, then the first-parameter
     * lookup. A $this whose closure checks find nothing falls through to that parameter lookup.
     */
    override fun getType(variable: PsiElement?): PhpType? {
        if (variable !is Variable) return null
        val project = variable.project
        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) return null

        if (!settings.phpTypes.variables) return null

        val varName = variable.name
        // Handle $router used outside of class methods
        if (varName == "router" && PsiTreeUtil.getParentOfType(variable, Method::class.java) == null) {
            // Applies only when no enclosing Method exists; the Lumen flag picks which router
            // class.
            return PhpType().add(if (settings.isLumen) "\\Laravel\\Lumen\\Routing\\Router" else "\\Illuminate\\Routing\\Router")
        }

        if (varName == "this") {
            this.getContainingLambda(variable)?.let {
                val result = PhpType()
                // Types accumulate, so one closure can get several. For example, a macro closure
                // in a Lumen route file outside any class gets both the Lumen Closure type and the
                // macro receiver's type.
                if (settings.isLumen && isRouterLambda(it)) {
                    result.add("\\Laravel\\Lumen\\Routing\\Closure") // add $this type for closures in route files
                }
                this.getMacroLambdaFqn(it)?.let { macroFqn ->
                    result.add(macroFqn)
                }
                this.getMixinLambdaFqn(it)?.let { mixinFqn ->
                    result.add(mixinFqn)
                }
                this.getNovaResourceModelFqn(it)?.let { modelFqn ->
                    result.add(modelFqn)
                }
                // An empty result does not return here; control falls through to the parameter
                // lookup.
                if (!result.isEmpty) {
                    return result
                }
            }
        }

        return getFunctionParameterType(variable)
    }

    /**
     * True only when the file is a route file and the closure sits outside any class.
     */
    private fun isRouterLambda(lambda: Function) = lambda.containingFile?.originalFile?.virtualFile?.isRouteFile() == true
        && PsiTreeUtil.getParentOfType(lambda, PhpClass::class.java) == null

    /**
     * Walks three parents up to a method call named "macro" whose second argument (index 1) is the
     * closure's direct parent. It yields the PHP type of that call's class reference, or null when
     * any check fails.
     */
    private fun getMacroLambdaFqn(lambda: Function) = lambda.parent?.parent?.parent.let {
        if (it is MethodReference) it else null
    }?.let {
        if (it.parameters.size < 2 || it.parameters[1] != lambda.parent || it.name != "macro") null
        else it.classReference as? PhpTypedElement
    }?.type

    /**
     * Matches a closure whose grandparent is a return statement, then takes the enclosing class.
     * It returns a deferred "mixin" signature holding that class FQN, which complete resolves.
     */
    private fun getMixinLambdaFqn(lambda: Function) = lambda.parent?.parent.let {
        if (it is PhpReturn) it else null
    }?.let {
        PsiTreeUtil.getParentOfType(it, PhpClass::class.java)
    }?.let {
        "#${this.key}mixin%${it.fqn}"
    }

    /**
     * Used only when the NovaPackage service exists and is enabled. The enclosing class FQN must
     * contain "\Nova\"; the static string default of that class's own "model" field is read and
     * normalized.
     */
    private fun getNovaResourceModelFqn(lambda: Function) =
        if (lambda.project.getService(NovaPackage::class.java)?.enabled() == true) {
            PsiTreeUtil.getParentOfType(lambda, PhpClass::class.java)?.let {
                val ns = it.fqn
                if (!ns.contains("\\Nova\\")) {
                    null // quick sanity check
                } else {
                    val d = it.findOwnFieldByName("model", false)?.defaultValue
                    if (d != null) d.getStaticStringValue() else null
                }
            }?.getNormalizedNamespace()
        } else null

    /**
     * Looks only at the nearest enclosing Function; if that is a named function or method, the
     * result is null even when an outer closure exists.
     */
    private fun getContainingLambda(psiElement: PsiElement): Function? {
        val function = PsiTreeUtil.getParentOfType(psiElement, Function::class.java)
        if (function == null) return null
        return if (function.isClosure) function else null
    }

    /**
     * Only the first parameter is typed, and only when the variable's name matches it. Closures go
     * to the lambda logic and methods to the scope logic; plain functions give null.
     */
    private fun getFunctionParameterType(variable: Variable): PhpType? =
        PsiTreeUtil.getParentOfType(variable, Function::class.java)?.let { func ->
            val param = func.parameters.firstOrNull() ?: return null
            if (param.name != variable.name) return@let null
            when {
                func.isClosure -> getLambdaParameterType(func, param)
                func is Method -> getMethodParameterType(func)
                else -> null
            }
        }

    private fun getLambdaParameterType(lambda: Function, parameter: Parameter): PhpType? {
        // Eloquent closure metadata wins first. An exact model gives a concrete type, and no
        // relation path gives the receiver's type as is. Otherwise the receiver type is encoded
        // into a three-field relQb signature, which complete requires, with any additional type
        // added alongside.
        EloquentLambdaMeta.create(lambda)?.let { meta ->
            meta.exactEloquentModelFqn?.let {
                return PhpType().add(it) // sure, with a real model/qb we can avoid all the magic
            }

            if (meta.relationPath == null) return meta.methodReference?.classReference?.type
            return meta.methodReference?.classReference?.type?.let { builderType ->
                if (builderType.types.isEmpty()) return null
                val encodedType = builderType.encodeToBase64() ?: return null
                PhpType().add("#$key" + "relQb%$encodedType%${meta.relationPath}").apply {
                    meta.additionalPhpType?.let {
                        add(it)
                    }
                }
            }
        }
        // check collections
        val methodCall = lambda.parent?.parent?.parent as? MethodReference ?: return null
        // Collection callbacks are handled only when the closure's great-grandparent is a named
        // method call.
        val methodName = methodCall.name ?: return null
        // A declared parameter type is left untouched.
        if (!parameter.localType.isEmpty) return null // skip parameters that already have a declared type
        when {
            // These names fall through to the element-type lookup below. Names containing chunk
            // instead yield arrays of models, and any other name gives null.
            methodName in collectionMethods ||
                methodName.startsWith("map") ||
                methodName.startsWith("reduce") -> {}
            // If a receiver type maps from a query builder to a model, the chunk parameter becomes
            // "Model[]". Unresolved "#" receiver types are deferred as colFromQb.
            methodName.contains("chunk") || methodName.contains("Chunk") -> {
                val colType = (methodCall.classReference ?: return null).type ?: return null
                colType.types.firstNotNullOfOrNull {
                    EloquentSpecificClasses.getModelFromQueryBuilderFqn(it)
                }?.let {
                    return PhpType().add("$it[]")
                }
                if (colType.types.any { it.startsWith("#") }) {
                    val encodedType = colType.encodeToBase64() ?: return null
                    return PhpType().add("#${key}colFromQb%$encodedType")
                }
                return null
            }
            else -> return null
        }
        val qbType = (methodCall.classReference ?: return null).type ?: return null
        // The element type comes from the first array type, e.g. "\App\User[]" gives "\App\User";
        // unresolved receiver types are deferred as col.
        qbType.types.firstOrNull { it.endsWith("[]") }?.let {
            return PhpType().add(it.removeSuffix("[]"))
        }
        if (qbType.types.any { it.startsWith("#") }) {
            val encodedType = qbType.encodeToBase64() ?: return null
            return PhpType().add("#${key}col%$encodedType")
        }
        return null
    }

    /**
     * Only Eloquent scope methods qualify; their containing class FQN is deferred as qbFromCls and
     * resolved to that model's builder.
     */
    private fun getMethodParameterType(method: Method) = if (method.isEloquentScope()) {
        method.containingClass?.fqn?.let {
            PhpType().add("#$key" + "qbFromCls%$it")
        }
    } else null

    override fun complete(expression: String, project: Project): PhpType? {
        // After the prefix is removed, the first field is the kind tag. Fewer than two fields
        // means the signature is unusable.
        val result = expression.removePrefix("#$key").split('%')
        if (result.size < 2) return null
        when (result.first()) {
            "col" -> {
                val index = PhpIndex.getInstance(project)
                // Decodes and converts the stored type, then returns the element type of the first
                // array type, or null.
                val types = result[1].decodePhpTypeFromBase64()
                    ?.getConvertedTypes(project, index) ?: return null
                types.firstOrNull {
                    it.endsWith("[]")
                }
                    ?.let {
                        return PhpType().add(it.removeSuffix("[]"))
                    }
                // no array element type found
                return null
            }
            "relQb" -> {
                // Resolves the model from the encoded builder type, then the relation by the path
                // in field three. It returns the relation's base builder, or the default query
                // builder for the related model.
                if (result.size != 3) return null
                val modelClass = tryToGetModelTypeFrom(result[1], project) ?: return null
                val eloquentInfo = modelClass.eloquentInfo(project) ?: return null
                val relationInfo = eloquentInfo.getRelationByPath(result[2]) ?: return null
                val relationClassInfo = relationInfo.classInfo() ?: return null
                return PhpType().add(relationClassInfo.baseBuilderClass ?: EloquentSpecificClasses.getQueryBuilderFqn(
                    relationClassInfo.modelClass
                ))
            }
            "colFromQb" -> {
                // Gives both the model array and the model's collection class, so either can
                // match.
                val modelFqn = tryToGetModelTypeFrom(result[1], project) ?: return null
                return PhpType()
                    .add("$modelFqn[]")
                    .add(EloquentSpecificClasses.getCollectionFqn(modelFqn))
            }
            "qbFromCls" -> {
                // The field is a plain class FQN; the result is its base builder, or the default
                // query builder for its model.
                val eloquentInfo = result[1].eloquentInfo(project) ?: return null
                return PhpType().add(
                    eloquentInfo.baseBuilderClass
                        ?: EloquentSpecificClasses.getQueryBuilderFqn(eloquentInfo.modelClass),
                )
            }
            "mixin" -> {
                // Keeps each indexed mixin value of the form "X%Y" whose Y equals this mixin FQN,
                // and adds X. When no value matches, an empty PhpType is returned rather than
                // null.
                val mixinFqn = result[1]
                return PhpType().apply {
                    CustomMethods.mixinCalls.getAllValues(project).mapNotNull {
                        val s = it.split('%')
                        when {
                            s.size == 2 && s[1] == mixinFqn -> s[0]
                            else -> null
                        }
                    }.forEach { this.add(it) }
                }
            }
        }
        // Unknown kind tags fall through to null.
        return null
    }

    /** Decodes a base64-encoded type and resolves the model class from it */
    private fun tryToGetModelTypeFrom(typeString: String, project: Project): String? {
        val index = PhpIndex.getInstance(project)
        val types = typeString.decodePhpTypeFromBase64()?.getConvertedTypes(project, index)
            ?: return null
        val uniqueTypes = types.distinct()
        // Prefers the first type that maps from a query builder to a model. Otherwise it accepts a
        // type only when exactly one distinct type remains and it looks like a real class FQN.
        return uniqueTypes.firstNotNullOfOrNull {
            EloquentSpecificClasses.getModelFromQueryBuilderFqn(it)
        } ?: if (uniqueTypes.size == 1 && uniqueTypes.first().looksLikeARealClassFqn()) {
            uniqueTypes.first()
        } else null
    }
}
