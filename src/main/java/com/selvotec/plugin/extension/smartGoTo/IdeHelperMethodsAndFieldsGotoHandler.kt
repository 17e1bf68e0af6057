/*
 * Redirects go-to-declaration from PHP members that resolve only to generated IDE helper stubs to
 * the code that really implements them. The handler looks at the reference enclosing the clicked
 * element, multi-resolves it and keeps only PhpDoc-declared candidates. The name of the helper
 * file each candidate lives in then chooses a strategy: macro calls, job dispatch classes,
 * Eloquent scopes and accessors, builder or collection methods, or Dusk classes derived from the
 * helper FQN. Every strategy returns null when it finds nothing, and the whole handler returns
 * null when its setting is off.
 */
package com.selvotec.plugin.extension.smartGoTo

import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses.eloquentBuilderFqn as EloquentBuilderFqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses.eloquentModelClass as EloquentModelClass
import com.selvotec.plugin.eloquent.EloquentSpecificClasses.isEloquentCollectionFqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses.isEloquentQueryBuilderFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.macro.MacroCallsSearch
import com.selvotec.plugin.packages.dusk.DuskHelperCodeGenerator
import com.lorlalin.plugin_pack.strings.capitalize
import com.lorlalin.plugin_pack.strings.decapitalize
import com.lorlalin.plugin_pack.strings.fromSnakeToCamelCase

class IdeHelperMethodsAndFieldsGotoHandler : GotoHandler {
    /**
     * Uses the parent of the source element, so a click anywhere inside a method or field
     * reference is handled; any other parent yields null.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int) = sourceElement.parent?.run {
        // Comparing with true treats a missing settings instance the same as a disabled option.
        if (SmartGoToSettings.getInstance()?.ideHelperMethods != true) {
            return@run null
        }
        when (this) {
            is MethodReference -> {
                processMethodReference(this)
            }
            is FieldReference -> {
                processFieldReference(this)
            }
            else -> null
        }
    }

    companion object {
        /**
         * Only the first candidate matching each rule is used. The rules are tried in a fixed
         * order, and that order matters: the "_ide_helper_model_builders_" check must precede the
         * broader "_ide_helper_model" prefix, which would also match builder files. Candidates
         * without a containing file name are dropped.
         */
        fun findMethodRealSources(methods: List<Method>): Array<PsiElement>? {
            if (methods.isEmpty())  {
                return null
            }
            val methodPairs = methods.mapNotNull { method -> method.containingFile?.name?.let { Pair(method, it) }}
            methodPairs.firstOrNull { it.second.startsWith("_ide_helper_macro") }?.run { return processMacroMethod(this.first) }
            methodPairs.firstOrNull { it.second == "_ide_helper_dispatches.php" }?.run { return processDispatchMethod(this.first) }
            // Builder helpers first try the builder or collection classes, then fall back to the
            // model scope lookup.
            methodPairs.firstOrNull { it.second.startsWith("_ide_helper_model_builders_") }?.run { return processBuilderOrCollection(this.first) ?: processEloquentMethod(this.first) }
            methodPairs.firstOrNull { it.second.startsWith("_ide_helper_model") }?.run { return processEloquentMethod(this.first) }
            methodPairs.firstOrNull { it.second.startsWith("_ide_helper_dusk") }?.run { return processDuskMethod(this.first) }

            return null
        }

        fun findFieldRealSources(fields: List<Field>): Array<PsiElement>? {
            // Only fields from files whose names start with "_ide_helper_model" are handled, which
            // includes builder helper files. The first such field wins.
            val field = fields.firstOrNull { it.containingFile?.name?.startsWith("_ide_helper_model") ?: false } ?: return null

            return processEloquentField(field)
        }

        private fun processMethodReference(methodReference: MethodReference): Array<PsiElement>? {
            // Only members declared through PhpDoc method tags pass the filter; real PHP methods
            // are ignored here.
            val methods = methodReference.multiResolve(true).map { it.element }.filterIsInstance<PhpDocMethod>()

            return findMethodRealSources(methods)
        }

        private fun processMacroMethod(method: Method): Array<PsiElement>? {
            // The View contract FQN is replaced by the concrete View class before comparing with
            // recorded macro class FQNs. Any other FQN is kept as is.
            val classFqn = method.containingClass?.fqn?.let {
                when (it) {
                    "\\Illuminate\\Contracts\\View\\View" -> "\\Illuminate\\View\\View"
                    else -> it
                }
            } ?: return null
            val settings = LaravelIdeaSettings.getInstance(method.project)
            // Scans every recorded macro call, matching both class FQN and method name. Calls with
            // no implementing element are skipped, so the result can be an empty array rather than
            // null.
            return MacroCallsSearch(settings)
                .get()
                .filter { it.classFqn == classFqn && it.methodName == method.name }
                .mapNotNull { it.getImplementingPsiElement(settings) }
                .toTypedArray()
        }

        private fun processDispatchMethod(method: Method): Array<PsiElement>? {
            val fqn = method.containingClass?.fqn ?: return null
            // Takes the first indexed class with this FQN that passes the real-and-not-stub check.
            val pc = PhpIndex.getInstance(method.project).getClassesByFQN(fqn).firstOrNull { it.isRealAndNotStub() } ?: return null
            // With the dispatchToConstructor option set, navigation goes to the class's whole file
            // instead of a same-named method.
            if (SmartGoToSettings.getInstance()?.dispatchToConstructor == true) {
                return arrayOf(pc.containingFile ?: return null)
            }
            return pc.findMethodByName(method.name)?.let { arrayOf(it) }
        }

        private fun processEloquentMethod(method: Method): Array<PsiElement>? {
            val methodName = method.name
            // For example, "active" becomes "scopeActive". This name is checked before the plain
            // name, so a local scope wins over a method with the same name.
            val possibleScopeMethodName = "scope" + methodName.capitalize()

            val info = method.getEloquentInfoForMember() ?: return null

            info.realModelClass?.findMethodByName(possibleScopeMethodName)?.let { return arrayOf(it) }
            info.realModelClass?.findMethodByName(methodName)?.let { return arrayOf(it) }

            val phpIndex = PhpIndex.getInstance(method.project)
            // Falls back to the base model class first, then to the Eloquent builder class.
            phpIndex.getClassByFQNFiltered(EloquentModelClass)?.findMethodByName(methodName)?.let { return arrayOf(it) }
            phpIndex.getClassByFQNFiltered(EloquentBuilderFqn)?.findMethodByName(methodName)?.let {return arrayOf(it)}

            return null
        }

        private fun processBuilderOrCollection(method: Method): Array<PsiElement>? {
            val phpIndex = PhpIndex.getInstance(method.project)
            val methodName = method.name

            // Only builder or collection FQNs pick a class here. Anything else, or a miss,
            // continues to the general chain below.
            method.containingClass?.fqn?.let {
                val methodFromClass = when {
                    isEloquentQueryBuilderFqn(it) -> tryToFindMethodInClass(methodName, EloquentBuilderFqn.value, phpIndex)
                    isEloquentCollectionFqn(it) -> tryToFindMethodInClass(methodName, "\\Illuminate\\Database\\Eloquent\\Collection", phpIndex)
                    else -> null
                }
                if (methodFromClass != null) {
                    return arrayOf(methodFromClass)
                }
            }

            // The general chain tries the model base class, then the builder, then the Eloquent
            // collection, and stops at the first class defining the method.
            val methodFromElsewhere = tryToFindMethodInClass(methodName, EloquentModelClass.value, phpIndex)
                ?: tryToFindMethodInClass(methodName, EloquentBuilderFqn.value, phpIndex)
                ?: tryToFindMethodInClass(methodName, "\\Illuminate\\Database\\Eloquent\\Collection", phpIndex)

            return methodFromElsewhere?.run { arrayOf(this) }
        }

        private fun tryToFindMethodInClass(methodName: String, classFqn: String, phpIndex: PhpIndex): Method? {
            return phpIndex.getClassByFQNFiltered(classFqn)?.findMethodByName(methodName)
        }

        private fun processFieldReference(fieldReference: FieldReference): Array<PsiElement>? {
            val fields = fieldReference.multiResolve(true).map { it.element }.filterIsInstance<PhpDocProperty>()
            if (fields.isEmpty()) {
                return null
            }

            return findFieldRealSources(fields)
        }

        private fun processEloquentField(field: Field): Array<PsiElement>? {
            val info = field.getEloquentInfoForMember() ?: return null
            val fieldName = field.name
            // Suppose the conversion yields "firstName". Then "first_name" is capitalized to
            // "FirstName", giving getFirstNameAttribute and setFirstNameAttribute.
            val possibleMethodName = fieldName.fromSnakeToCamelCase().capitalize()
            val possibleAccessorMethodName = "get" + possibleMethodName + "Attribute"
            val possibleMutatorMethodName = "set" + possibleMethodName + "Attribute"

            val accessorsMethods = listOfNotNull(
                (info.realModelClass?.findMethodByName(possibleAccessorMethodName)),
                (info.realModelClass?.findMethodByName(possibleMutatorMethodName))
            )

            // When both an accessor and a mutator exist, both are returned as targets.
            if (accessorsMethods.isNotEmpty()) return accessorsMethods.toTypedArray()

            // Without accessors, the fallbacks are tried in order: a declared field with the exact
            // name, a method with the exact name, then a method with the camel-case name, e.g.
            // "firstName".
            return (info.realModelClass?.findFieldByName(field.name, false)
                ?: info.realModelClass?.findMethodByName(field.name)
                ?: info.realModelClass?.findMethodByName(possibleMethodName.decapitalize()))?.run { arrayOf(this) }
        }

        /**
         * Null when the member has no containing class, or when that class FQN yields no Eloquent
         * info for the project.
         */
        private fun PhpClassMember.getEloquentInfoForMember(): EloquentInfo? {
            val fqn = containingClass?.fqn ?: return null

            val info = fqn.eloquentInfo(project)
            if (info != null) return info

            return null
        }

        private fun processDuskMethod(method: Method): Array<PsiElement>? {
            val containingClass = method.containingClass ?: return null
            // The helper class FQN is translated into the real Dusk class FQN, which is then
            // looked up in the index.
            val realClassFqn = DuskHelperCodeGenerator.getFqnFromHelperFqn(containingClass.getFqnObject())
            val realClass = PhpIndex.getInstance(method.project).getClassByFQNFiltered(realClassFqn) ?: return null

            return realClass.findMethodByName(method.name)?.let { arrayOf(it) }
        }
    }
}
