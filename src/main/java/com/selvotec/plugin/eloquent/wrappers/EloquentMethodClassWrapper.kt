/*
 * Works out which Eloquent model a PSI element in a PHP call chain refers to. getClassEloquentInfo
 * walks down the chain's receivers (method, field and class references, variables, typed elements)
 * until one yields model info. It allows at most 50 hops. getEloquentInfoForElement then climbs
 * the parent elements back toward the wrapped element, switching to a related model whenever a
 * method or field name matches a relation or a has/through call. The result is computed lazily and
 * kept per wrapper, and the companion helpers derive info from PHP types, scope methods, closures
 * or factory guesses.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isEloquentScope
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.factory.DatabaseFactoryCall
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.lambdas.EloquentLambdaMeta
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.decapitalize

class EloquentMethodClassWrapper(private val element: PsiElement) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        return this.cachedEloquentInfo
    }

    /**
     * Computed on the first eloquentInfo() call and reused afterwards, since the wrapped element
     * never changes.
     */
    private val cachedEloquentInfo by lazy {
        getClassEloquentInfo(element, 50)
    }

    /**
     * Resolves the model for the chain root under reference, with debounce counting the remaining
     * receiver hops. Each hit is passed through getEloquentInfoForElement, so the value returned
     * already applies every relation step between reference and the wrapped element.
     */
    private fun getClassEloquentInfo(
        reference: PsiElement,
        debounce: Int
    ): EloquentInfo? {
        //prevent infinite recursion
        if (debounce <= 0) {
            // A chain deeper than 50 receivers yields no info at all, rather than a partial
            // result.
            return null
        }
        var info: EloquentInfo? = null
        if (reference is MethodReference) {
            // A database factory call names its model class directly, so that takes precedence
            // over every other rule for method references.
            val databaseFactoryCall = DatabaseFactoryCall.create(reference)
            if (databaseFactoryCall != null) {
                return getEloquentInfoForElement(
                    reference,
                    databaseFactoryCall.classFqn.eloquentInfo(reference.project)
                )
            }
            if (EloquentRelationMeta.hasMethod(reference.name)) {
                // Relation methods count only when they resolve to the Eloquent model class or the
                // HasRelationships trait, so a user method with a relation-like name falls through
                // to the later checks.
                val member = reference.resolve() as? PhpClassMember
                val containerFqn = member?.containingClass?.fqn
                if (containerFqn == EloquentSpecificClasses.eloquentModelClass.value || containerFqn == "\\Illuminate\\Database\\Eloquent\\Concerns\\HasRelationships") {
                    val params = reference.parameters
                    val param = params.firstOrNull()
                    // The first argument must yield a static string, which is then looked up as a
                    // model class name; a dynamic argument skips this rule.
                    val staticStringValue = param?.getStaticStringValue()
                    val typeInfo =
                        if (param != null && staticStringValue !== null) staticStringValue.eloquentInfo(reference.project) else null
                    if (typeInfo != null) {
                        return getEloquentInfoForElement(reference, typeInfo)
                    }
                }
            }
            // A new call on a factory class: a model is guessed for each class indexed under that
            // FQN, and the first guess that resolves to model info wins.
            if (reference.name == "new") {
                val factoryClassFqn = (reference.classReference as? ClassReference)?.fqn
                if (factoryClassFqn != null) {
                    val phpIndex = PhpIndex.getInstance(reference.project)
                    info = phpIndex.getClassesByFQN(factoryClassFqn).mapNotNull {
                        EloquentFactory.guessModelForFactoryClass(
                            it,
                            LaravelIdeaSettings.getInstance(reference.project)
                        )
                    }.firstNotNullOfOrNull { it.modelFqn.eloquentInfo(phpIndex) }
                    if (info != null) {
                        return getEloquentInfoForElement(reference, info)
                    }
                }
            }

            // The method's own declared or inferred type is tried before recursing into its
            // receiver.
            info = getInfoFromTyped(reference)
            if (info !== null) {
                return getEloquentInfoForElement(reference, info)
            }
            // A call without a receiver, such as a plain function call, cannot be resolved
            // further.
            val classReference = reference.classReference ?: return null
            return this.getClassEloquentInfo(classReference, debounce - 1)
        } else if (reference is FieldReference) {
            val classReference = reference.classReference ?: return null
            // The receiver's info has already been climbed up through this field, so it is used
            // unchanged; the field's own type is only a fallback.
            val fieldInfo = this.getClassEloquentInfo(classReference, debounce - 1)
            info = fieldInfo ?: getEloquentInfoForElement(reference, getInfoFromTyped(reference))

        } else if (reference is ClassReference) {
            // The class name itself is tried first; the converted type list covers references
            // whose FQN is not a model.
            info = reference.fqn?.eloquentInfo(reference.project)

            if (info !== null) {
                return getEloquentInfoForElement(reference, info)
            }
            val phpIndex = PhpIndex.getInstance(reference.project)
            info = reference.type.getConvertedTypes(reference.project, phpIndex).eloquentInfo(phpIndex)
            return getEloquentInfoForElement(reference, info)
        } else if (reference is Variable) {
            return getEloquentInfoForElement(reference, getInfoFromVariable(reference))
        } else if (reference is PhpTypedElement) {
            return getEloquentInfoForElement(reference, getInfoFromTyped(reference))
        }
        // Only the FieldReference branch reaches here with a value; elements of any other kind
        // give null.
        return info
    }


    /**
     * Climbs from element through its parents until the wrapped element is met, adjusting info at
     * each step. Example: for the chain User::query()->posts()->first(), the walk starts at User
     * and keeps User at the static query(). It switches to the posts relation's model at posts(),
     * then keeps that model through first().
     */
    private fun getEloquentInfoForElement(
        element: PsiElement,
        info: EloquentInfo?
    ): EloquentInfo? {
        if (info === null) return null
        if (element == this@EloquentMethodClassWrapper.element) {
            return info
        }
        // If the wrapped element is never met, the info current at the top of the tree is
        // returned.
        val parent = element.parent ?: return info
        if (parent is MethodReference) {
            val methodName = parent.name ?: return info
            // A static query() call starts a builder for the same model, so info is not changed.
            if (methodName == "query" && parent.isStatic) {
                return getEloquentInfoForElement(parent, info)
            }
            // A relation whose classInfo() is null ends the walk with null instead of keeping the
            // old model.
            return if (info.relations.containsKey(methodName)) {
                getEloquentInfoForElement(
                    parent,
                    info.relations[methodName]?.classInfo()
                )
            } else getFromHasAndThrough(parent, info, methodName) ?: getEloquentInfoForElement(parent, info)
        }
        if (parent is FieldReference) {
            // Property access to a relation, as in $user->posts, switches to the related model
            // just like the method form.
            return if (info.relations.containsKey(parent.name)) {
                getEloquentInfoForElement(
                    parent,
                    info.relations[parent.name]?.classInfo()
                )
            } else getEloquentInfoForElement(parent, info)
        }
        return getEloquentInfoForElement(parent, info)
    }

    /**
     * Maps has/through calls to a relation name. has('posts') and through('posts') use the string
     * argument, while hasPosts() and throughPosts() strip the prefix and lower the first letter,
     * giving "posts". It returns null when no name can be formed or the named relation is unknown.
     */
    private fun getFromHasAndThrough(
        parent: MethodReference,
        info: EloquentInfo,
        methodName: String
    ): EloquentInfo? {
        val possibleRelationName =
            (if (methodName == "has" || methodName == "through") {
                parent.getParameter(0).getStringValue()?.value
            } else if (methodName.startsWith("has")) {
                methodName.removePrefix("has").decapitalize()
            } else if (methodName.startsWith("through")) {
                methodName.removePrefix("through").decapitalize()
            } else null)
                ?: return null
        val relatedInfo = info.relations[possibleRelationName]?.classInfo()
        return getEloquentInfoForElement(parent, relatedInfo)
    }

    companion object {
        /**
         * Builds a list of type strings from the converted types plus every parametrized part of
         * generic types, with duplicates removed. Variables with no type, or whose types match no
         * model, fall back to the enclosing-function rules.
         */
        fun getInfoFromVariable(variable: Variable): EloquentInfo? {
            val phpIndex =
                PhpIndex.getInstance(variable.project)
            if (variable.type.isEmpty())
                return getUntypedVariableEloquentInfo(variable, phpIndex)
            val variableTypes = variable.type.getConvertedTypes(variable.project , phpIndex)
                .plus(variable.type.typesWithParametrisedParts.fold(mutableListOf<String>()) { acc, cur ->
                    acc.addAll(
                        PhpType.getParametrizedParts(
                            cur
                        )
                    )
                    acc
                }.distinct()
                )

            return getEloquentInfoFromTypes(
                variableTypes,
                phpIndex,
                LaravelIdeaSettings.getInstance(variable.project)
            )
                ?: getUntypedVariableEloquentInfo(variable, phpIndex)
        }


        private fun getUntypedVariableEloquentInfo(
            variable: Variable,
            phpIndex: PhpIndex
        ): EloquentInfo? {
            // Only the first parameter of the nearest enclosing function or closure can be
            // inferred this way; other variables give null.
            val parentMethod = PsiTreeUtil.getParentOfType(variable, Function::class.java) ?: return null
            if (parentMethod.parameters.isEmpty()) return null
            if (parentMethod.parameters[0].name != variable.name) {
                return null
            }
            if (parentMethod is Method) {
                return getMethodEloquentInfo(parentMethod)
            }
            if (!parentMethod.isClosure) {
                return null
            }
            val lambdaMeta = EloquentLambdaMeta.create(parentMethod) ?: return null
            return lambdaMeta.getEloquentInfo(phpIndex);
        }

        private fun getMethodEloquentInfo(method: Method): EloquentInfo? {
            // A scope method's first parameter is a query for its own class, so the containing
            // class supplies the model.
            if (method.isEloquentScope()) {
                return method.containingClass?.eloquentInfo()
            }
            return null;
        }

        /**
         * Builds the same type list as getInfoFromVariable, but drops empty parametrized parts; an
         * element with no type gives null at once.
         */
        fun getInfoFromTyped(typedElement: PhpTypedElement): EloquentInfo? {
            if (typedElement.type.isEmpty()) return null

            val phpIndex =
                PhpIndex.getInstance(typedElement.project)
            val typeList = typedElement.type
                .getConvertedTypes(typedElement.project, phpIndex)
                .plus(typedElement.type.typesWithParametrisedParts.fold(mutableListOf<String>()) { acc, cur ->
                    acc.addAll(
                        PhpType.getParametrizedParts(
                            cur
                        )
                    )
                    acc
                }.filterNot { str -> str.isEmpty() }.distinct())
            return getEloquentInfoFromTypes(
                typeList,
                phpIndex,
                LaravelIdeaSettings.getInstance(typedElement.project)
            )
        }

        private fun getEloquentInfoFromTypes(
            typeList: List<String>,
            phpIndex: PhpIndex,
            settings: LaravelIdeaSettings
        ): EloquentInfo? {
            // nothing to resolve when every type is a placeholder or the plain builder
            if (typeList.none {
                    !it.startsWith('?') &&
                            !it.startsWith('#') &&
                            it != EloquentSpecificClasses.eloquentBuilderFqn.value
                }) {
                return null
            }
            // A direct model lookup on the type list is tried before guessing a model from factory
            // classes in it.
            return typeList.eloquentInfo(phpIndex)
                ?: EloquentFactory.getEloquentInfoFromFactory(
                    typeList,
                    phpIndex,
                    settings
                )
        }
    }

}
