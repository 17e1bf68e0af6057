/*
 * Flags string array keys passed to Eloquent mass-assignment calls and `new` expressions when the
 * resolved model would reject them as guarded or not fillable. The visitor from buildVisitor
 * screens method calls by name and Eloquent condition. It skips calls inside seeders or inside a
 * static `unguarded` call, builder-level update/firstOrCreate calls and factory receivers, then
 * hands a completion context to inspect. inspect resolves the model class and builds its fillable
 * and guarded lists from properties and, on newer framework versions, from attributes. It then
 * checks each direct argument key against the exclusion settings and those lists, attaching
 * exclusion and force-fill quick fixes to each report.
 */
package com.selvotec.plugin.eloquent.inspections.guarded_fields

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.completion.contexts.NewExpressionCompletionContext
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromTyped
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.eloquent.EloquentSpecificAttributes
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.attributes.AttributeBackedProperty
import com.selvotec.plugin.eloquent.attributes.EloquentAttributedPropertyHelper
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.conditions.EloquentCallCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.getAllBefore

class LaravelEloquentGuardedAttributeAssignmentInspection: LocalInspectionTool() {
    /**
     * Both parts must accept: the method name must be one of these mass-assignment names and
     * EloquentCallCondition must accept the call.
     */
    private val condition = conditionAll(
        MethodNameCondition(setOf("fill", "create", "update", "updateOrCreate", "firstOrCreate", "firstOrNew", "make")),
        EloquentCallCondition()
    )
    /**
     * On a query builder receiver these calls are skipped by isBuilderUpdate, while the other
     * names in the condition are still inspected there.
     */
    private val builderSqlMethods = setOf("update", "firstOrCreate")

    override fun buildVisitor(problems: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val project = problems.project
        val settings = LaravelIdeaSettings.getInstance(project)
        // When the plugin or this inspection is switched off, the empty visitor is returned so no
        // element is visited at all.
        if (settings.disabled() || settings.eloquentService.isUnguardedInspectionDisabled) {
            return PhpElementVisitor.EMPTY
        }
        return object : PhpElementVisitor() {
            override fun visitPhpNewExpression(newExpression: NewExpression) {
                // With no constructor arguments the expression itself serves as the parameter.
                // `new` expressions bypass the name, seeder, unguarded and builder checks that
                // method calls go through.
                val parameter = newExpression.getParameter(0) ?: newExpression
                val context = NewExpressionCompletionContext(newExpression, parameter)
                inspect(context, problems)
            }

            override fun visitPhpMethodReference(methodReference: MethodReference) {
                val context = MethodReferenceCompletionContext(methodReference)
                if (!condition.accept(context)) {
                    return
                }
                if (isSeeder(methodReference) || hasUnguardingCondition(methodReference)) {
                    return
                }

                val typedElement = methodReference.classReference ?: return
                // Without resolvable class types for the receiver nothing is reported.
                val possibleFQNs = (typedElement as PhpTypedElement).getPossibleClassFqnFromTyped(true) ?: return
                if (isBuilderUpdate(methodReference, possibleFQNs) || isFactoryCall(possibleFQNs)) {
                    return
                }

                inspect(context, problems)
            }
        }
    }

    private fun inspect(context: CompletionContext, problems: ProblemsHolder) {
        // If no model wrapper or real model class can be resolved from the context, the call is
        // silently ignored.
        val modelInfo = defaultEloquentWrapperFactory(context)
            ?.eloquentInfo() ?: return
        val modelPhpClass = modelInfo.realModelClass ?: return

        if (isModelUnguarded(modelPhpClass)) {
            return
        }

        val fillableFields = listFillableFields(modelPhpClass, context.settings)
        val guardedFields = listGuardedFields(modelPhpClass, context.settings)

        // listGuardedFields falls back to ["*"], so both lists are empty only when the model
        // declares `$guarded = []` and has no fillable entries, meaning everything is assignable.
        if (guardedFields.isEmpty() && fillableFields.isEmpty()) {
            return
        }

        val settings = LaravelIdeaSettings.getInstance(context.project)
        // Only array keys belonging directly to this call's arguments, not to nested arrays
        val literalTypes = PsiTreeUtil
            .findChildrenOfType(context.referenceElement, StringLiteralExpression::class.java)
            .filter {
                // The literal's direct parent must be an array key node, so string values such as
                // ['name' => 'x'] contribute only 'name'.
                val thirdParent = it.parent
                when {
                    thirdParent == null -> false
                    thirdParent.node.elementType != PhpElementTypes.ARRAY_KEY -> false
                    // The nearest enclosing call or `new` must be this very reference, which drops
                    // keys that belong to calls nested in the arguments.
                    PsiTreeUtil.findFirstParent(thirdParent) {
                        (it is FunctionReference || it is NewExpression)
                    } != context.referenceElement -> false
                    // A key whose array sits as the value of an outer hash element is skipped,
                    // e.g. in ['meta' => ['x' => 1]] only 'meta' is checked.
                    thirdParent.parent?.parent?.parent?.parent is ArrayHashElement -> false
                    else -> true
                }
            }

        for (literalType in literalTypes) {
            val targetText = literalType.contents
            if (targetText.isEmpty()) continue

            // Exclusions match either the bare key or the "ModelFqn::key" form checked next.
            if (settings.inspections.unguardedFieldExclusionList.contains(targetText)) continue

            val targetSuffix = modelPhpClass.getFqnObject() + "::" + targetText
            if (settings.inspections.unguardedFieldExclusionList.contains(targetSuffix)) continue

            // Fillable membership is case-insensitive and wins over any guarded entry.
            if (fillableFields.any { it.equals(targetText, true) }) continue

            val methodName = context.name
            val disabledFor = EloquentGuardedAttributeQuickFix(targetText, modelPhpClass.getFqnObject())
            val disabledField = EloquentGuardedAttributeAndClassExcludeFix(targetText, modelPhpClass.getFqnObject())
            val disabledCurrentField = EloquentGuardedAttributeExcludeFix(targetText)
            // Force filling is offered only for fill and create, so other methods get just the
            // three exclusion fixes.
            val forceFillFix = when {
                methodName != null && listOf("fill", "create").contains(methodName) -> EloquentGuardedAttributeForceFillQuickFix(methodName)
                else -> null
            }
            val quickfix = listOfNotNull<PhpQuickFixBase>(disabledFor, forceFillFix, disabledField, disabledCurrentField).toTypedArray()

            // A guarded list starting with "*" makes every key count as guarded. Otherwise a key
            // containing "->" is matched by the text getAllBefore returns for it.
            val guardedField = if (guardedFields.firstOrNull() == "*") {
                "*"
            } else  {
                when (targetText.contains("->")) {
                    true -> targetText.getAllBefore("->")
                    false -> targetText
                }
            }

            // The "*" case matches here because the guarded list itself holds "*".
            if (guardedFields.any { it.equals(guardedField, true) }) {
                problems.registerProblem(
                    literalType,
                    "Guarded attribute assignment, attribute '${targetText}' is guarded.",
                    * quickfix
                )
                continue
            }

            // Example: fillable ['name'], guarded ['id'], key 'email': it is not fillable and not
            // in the guarded list, so it is reported because a fillable list exists. With an empty
            // fillable list and a non-matching guarded list, the key passes.
            if (fillableFields.isNotEmpty()) {
                problems.registerProblem(
                    literalType,
                    "Guarded attribute assignment, no fillable attributes defined.",
                    * quickfix
                )
            }
        }
    }

    /**
     * True when any ancestor is a static call named unguarded, e.g. a key inside
     * Model::unguarded(fn () => ...) is not checked.
     */
    private fun hasUnguardingCondition(methodReference: MethodReference): Boolean {
        val result = PsiTreeUtil
            .findFirstParent(methodReference) {
                it is MethodReference
                        && it.isStatic
                        && it.name == "unguarded"
            }

        return result != null
    }

    /**
     * Calls anywhere inside a class that extends the framework Seeder are exempt.
     */
    private fun isSeeder(methodReference: MethodReference): Boolean {
        val result = PsiTreeUtil
            .findFirstParent(methodReference) {
                it is PhpClass && it.isExtends("\\Illuminate\\Database\\Seeder")
            }

        return result != null
    }

    /**
     * Exact string comparison against the factory base class FQN.
     */
    private fun isFactoryCall(possibleFQNs: List<String>): Boolean {
        return possibleFQNs
            .any { it == "\\Illuminate\\Database\\Eloquent\\Factories\\Factory" }
    }

    private fun isBuilderUpdate(methodReference: MethodReference, possibleFQNs: List<String>): Boolean {
        if (!builderSqlMethods.contains(methodReference.name)) {
            return false
        }

        return possibleFQNs
            .any { EloquentSpecificClasses.isEloquentQueryBuilderFqn(it) }
    }

    /**
     * A model counts as unguarded if it carries the unguarded attribute or its `$unguarded`
     * default text is "true" in any letter case.
     */
    private fun isModelUnguarded(modelPhpClass: PhpClass): Boolean {
        val attributeList = modelPhpClass.getAttributes(EloquentSpecificAttributes.unguardedAttributeFqn.value)
        val hasUnguarded = attributeList.isNotEmpty()

        if (hasUnguarded) {
            return true
        }

        val fieldDefaultValue = modelPhpClass.findFieldByName("unguarded", false)?.defaultValue?.text
        return fieldDefaultValue?.lowercase() == "true"
    }

    private fun listFillableFields(
        modelPhpClass: PhpClass,
        settings: LaravelIdeaSettings
    ): List<String> {
        // Property values and, when supported, attribute values are merged and deduplicated.
        val fillablePropertyValues = inheritedArrayPropertyValues(modelPhpClass, "fillable").orEmpty()

        val fillableAttributeValues = if (settings.frameworkVersion().hasNewLaravel13Attributes()) {
            val property = EloquentAttributedPropertyHelper.find(modelPhpClass, null, EloquentSpecificAttributes.fillableAttributeFqn)
            property?.stringValues.orEmpty()
        } else {
            emptyList()
        }

        return (fillablePropertyValues + fillableAttributeValues).distinct()
    }

    private fun listGuardedFields(
        modelPhpClass: PhpClass,
        settings: LaravelIdeaSettings
    ): List<String> {
        val propertyValues = inheritedArrayPropertyValues(modelPhpClass, "guarded")
        // An explicit non-wildcard property, including an empty array, takes priority. A missing
        // property or ["*"] lets a non-empty attribute list take over.
        if (propertyValues != null && propertyValues != listOf("*")) {
            return propertyValues
        }

        if (settings.frameworkVersion().hasNewLaravel13Attributes()) {
            val property = EloquentAttributedPropertyHelper.find(modelPhpClass, null, EloquentSpecificAttributes.guardedAttributeFqn)
            val values = property?.stringValues.orEmpty()
            if (values.isNotEmpty()) {
                return values
            }
        }

        // When neither source yields values, the result is ["*"], so everything not fillable
        // counts as guarded.
        return propertyValues ?: listOf("*")
    }

    private fun inheritedArrayPropertyValues(
        phpClass: PhpClass,
        propertyName: String
    ): List<String>? {
        // Only an array literal default is read, and any other default value or a missing field
        // yields null.
        val value = phpClass.findFieldByName(propertyName, false)?.defaultValue
        val arrayValue = value as? ArrayCreationExpression ?: return null

        return AttributeBackedProperty.PropertyOrAttributeArrayValue(arrayValue, phpClass.project).stringValues
    }
}
