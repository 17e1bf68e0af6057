/*
 * Supplies PhpStorm with Laravel-specific return types for method calls: factory creation methods,
 * static Spatie QueryBuilder::for calls, transaction calls and has- or through-prefixed calls.
 * getType runs first and returns either a concrete type or an unresolved signature. Calls on
 * class-based factories are encoded as "#" + key + count name + "%" + base64 of the factory's
 * type. complete later decodes that signature and finds the model through EloquentFactory. Nothing
 * is returned when the plugin is disabled or Eloquent types are turned off in settings.
 */
package com.selvotec.plugin.eloquent

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.common.helpers.encodeToBase64
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.decodePhpTypeFromBase64
import com.selvotec.plugin.common.helpers.getFunctionParameter
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.eloquent.factory.DatabaseFactoryCall
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.LegacyFactoriesPackage

class EloquentSpecificTypeProvider : PhpTypeProvider4 {
    /**
     * Provider key written after "#" in factory signatures and stripped again in complete, so the
     * two must agree.
     */
    override fun getKey(): Char = '\u8592'

    override fun getType(element: PsiElement): PhpType? {
        val settings = LaravelIdeaSettings.getInstance(element.project)
        if (settings.disabled()) return null
        if (!settings.phpTypes.eloquentTypes) return null
        if (element !is MethodReference) return null

        val methodName = element.name ?: return null
        if (methodName in factoryCalls) {
            // Legacy factory() calls are resolved for old versions or when the legacy factories package is enabled
            if (!settings.frameworkVersion().supportsClassFactories() || LegacyFactoriesPackage.getInstance(element.project)?.enabled() == true) {
                // If the legacy lookup yields no type, control falls through to the class-factory
                // branch, or to a null result when class factories are unsupported.
                DatabaseFactoryCall.create(element)?.phpType?.let { return it }
            }
            if (settings.frameworkVersion().supportsClassFactories()) {
                val type = (element.classReference as? PhpTypedElement)?.type ?: return null
                // The factory expression's type may still be unresolved here, so it is
                // base64-encoded and deferred to complete; for example,
                // UserFactory::new()->createMany yields "#" + key + "Many%" + the encoded type.
                val base64 = type.encodeToBase64() ?: return null
                val calls = factoryCalls[methodName].toString()
                return PhpType().add("#$key$calls%$base64")
            }
        } else if (methodName == "for") {
            // Spatie\QueryBuilder\QueryBuilder::for($class)
            if (!element.isStatic) return null
            val classReference = element.classReference as? ClassReference
            if (classReference?.fqn != "\\Spatie\\QueryBuilder\\QueryBuilder") return null

            // Only the first argument decides the type, and a call with no arguments yields null.
            val parameter = element.getParameter(0) ?: return null

            if (parameter is ClassConstantReference) {
                // Only X::class names a class; other constants such as X::FOO fall through to
                // null.
                if (parameter.name == "class") {
                    val parameterClassReference = parameter.classReference as? ClassReference
                    parameterClassReference?.fqn?.let { return PhpType().add(it) }
                }
            } else if (parameter is PhpTypedElement) {
                // Any other typed argument passes its own type through unchanged.
                return parameter.type
            }
        } else if (methodName == "transaction") {
            // \DB::transaction(function(): \App\Models\User {}) should return User as type
            return (element as ParameterListOwner).getFunctionParameter(0)?.type
        } else if (methodName.startsWith("has") && methodName.length > 3) {
            // The length checks exclude bare has and through; calls such as hasPosts or
            // throughComments are typed as if has or through themselves were called.
            return getHasThroughType(element, "has")
        } else if (methodName.startsWith("through") && methodName.length > 7) {
            return getHasThroughType(element, "through")
        }

        return null
    }

    /**
     * Prefers the receiver's concrete class and otherwise nests the receiver's first unresolved
     * "#" signature. For example, a receiver typed \App\Models\User with hasPosts gives
     * "#M\App\Models\User.has", which resolves to the return type of User::has.
     */
    private fun getHasThroughType(element: MethodReference, method: String): PhpType? {
        val type = element.classReference?.type ?: return null
        var fqn = type.getPossibleClassFqn()
        if (fqn == null) {
            fqn = type.types.firstOrNull { it.startsWith("#") } ?: return null
        }
        return PhpType().add("#M$fqn.$method")
    }

    /**
     * Returns nothing here, because factory signatures are resolved only through complete.
     */
    override fun getBySignature(expression: String?, visited: Set<String?>?, depth: Int, project: Project?) = null

    override fun complete(expression: String, project: Project): PhpType? {
        // Expects "Count%base64" after the prefix; "#" + key + "Both%..." splits into "Both" and
        // the encoded factory type, and any other shape returns null.
        val parts = expression.removePrefix("#$key").split('%')
        if (parts.size != 2) return null

        // An unknown count name makes valueOf throw, and runCatching turns that into null.
        val factoryCount = parts[0].runCatching { FactoryCount.valueOf(this) }.getOrNull() ?: return null
        val index = PhpIndex.getInstance(project)

        val phpType = parts[1].decodePhpTypeFromBase64() ?: return null
        val convertedTypes = phpType.getConvertedTypes(project, index) ?: return null
        // Decoding, type conversion and the factory-to-model lookup each return null on failure,
        // so the call ends with no type.
        val modelFqn = EloquentFactory.getEloquentInfoFromFactory(convertedTypes, index, LaravelIdeaSettings.getInstance(project))?.modelClass ?: return null

        return PhpType().also {
            // One adds the model class; Many adds the model array, the base Eloquent Collection
            // and the model's own collection class; Both adds all of these.
            if (factoryCount == FactoryCount.One || factoryCount == FactoryCount.Both) it.add(modelFqn.value)
            if (factoryCount == FactoryCount.Many || factoryCount == FactoryCount.Both) {
                it.add("$modelFqn[]").add("\\Illuminate\\Database\\Eloquent\\Collection").add(EloquentSpecificClasses.getCollectionFqn(modelFqn))
            }
        }
    }
}
