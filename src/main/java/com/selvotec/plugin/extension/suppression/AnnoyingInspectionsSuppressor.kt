/*
 * Decides whether certain PHP inspections stay silent on a given element. Each check first passes
 * the tool-id and settings gates. It then branches on the element's kind: whole PHP files go to
 * suppressFile and its helpers, which match on path substrings or on Eloquent model classes;
 * identifier tokens go to undefined-field, undefined-class and dynamic-static checks; namespace
 * references go to real-time facade prefixes; method references inside model classes go to scope
 * calls. The top-level ids are built once by instantiating each inspection, and
 * SUPPRESSED_PHP_INSPECTIONS limits which tool ids get past the first check.
 */
package com.selvotec.plugin.extension.suppression

import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.jetbrains.php.lang.inspections.PhpDynamicAsStaticMethodCallInspection
import com.jetbrains.php.lang.inspections.PhpFullyQualifiedNameUsageInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedClassInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedFieldInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedMethodInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedNamespaceInspection
import com.jetbrains.php.lang.inspections.type.PhpMissingFieldTypeInspection
import com.jetbrains.php.lang.inspections.type.PhpMissingReturnTypeInspection
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.helpers.isEloquentScope
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class AnnoyingInspectionsSuppressor : InspectionSuppressor {
    override fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
        // An id without the "Php" prefix is rejected here even if it appears in the set.
        if (toolId.startsWith("Php") && toolId in SUPPRESSED_PHP_INSPECTIONS) {
            val settings = LaravelIdeaSettings.getInstance(element.project)
            // When the project settings report the plugin as disabled, no suppression applies at
            // all.
            if (settings.disabled()) {
                return false
            }

            // If no LaravelSuppression instance is available, the element is reported as not
            // suppressed.
            val suppression = LaravelSuppression.getInstance() ?: return false

            // File-level requests are handled apart from the rest, because whole-file decisions
            // rely on the path and on the classes the file declares.
            if (element is PhpFile) {
                return suppressFile(toolId, suppression, element)
            }

            // Identifier tokens reach the checks below through their parent PSI element, such as a
            // field, class or method reference.
            if (element.elementType == PhpTokenTypes.IDENTIFIER) {
                if (toolId == undefinedFieldId) {
                    val field = element.parent as? FieldReference ?: return false

                    // Example: for $storeRequest->title, the receiver name ends in "Request", so
                    // the field is suppressed when formRequestMagicFields is on; otherwise the
                    // Livewire check in Blade files is tried.
                    return (suppression.formRequestMagicFields && suppressRequestUndefinedField(field)) || suppressLivewireField(field)
                } else if (toolId == undefinedClassId) {
                    if (!suppression.realtimeFacades) {
                        return false
                    }

                    val reference = element.parent as? ClassReference
                    val fqn = reference?.fqn ?: return false

                    // A real-time facade name such as \Facades\App\Services\Billing is accepted
                    // without consulting the alias map.
                    if (fqn.startsWith("\\Facades\\")) {
                        return true
                    }

                    return settings.facades.aliases.containsKey(fqn)
                } else if (toolId == dynamicAsStaticId) {
                    if (!suppression.realtimeFacades) {
                        return false
                    }

                    val reference = element.parent as? MethodReference
                    // Only static-style calls such as Foo::bar() qualify, because the receiver
                    // must be a ClassReference with an fqn.
                    val fqn = (reference?.classReference as? ClassReference)?.fqn ?: return false

                    // The call is suppressed when the class is a known facade alias, a known
                    // facade, or has recorded macro methods.
                    return settings.facades.aliases.containsKey(fqn) ||
                        settings.facades.facades.containsKey(fqn) ||
                        settings.macroCalls.getMethods(fqn) != null
                }

                return false
            }

            // Namespace references need no identifier parent; this check accepts both the
            // "Facades\" and "\Facades\" prefixes.
            if (toolId == undefinedNamespaceId && element is PhpNamespaceReference && suppression.realtimeFacades) {
                val namespaceFqn = element.fullName
                return namespaceFqn.startsWith("Facades\\") || namespaceFqn.startsWith("\\Facades\\")
            } else if (toolId == paramsInspection && element is MethodReference && suppression.eloquentNewScopes) {
                val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java) ?: return false
                val fqn = phpClass.fqn

                // The cheap path test on the class fqn comes before the costlier isEloquentModel
                // check.
                if (!fqn.contains("\\Models\\")) {
                    return false
                }

                if (!phpClass.isEloquentModel()) {
                    return false
                }

                // The call is matched only to a method of the enclosing model that has the same
                // name and is a scope.
                val method = phpClass.findMethodByName(element.name) ?: return false
                return method.isEloquentScope()
            }

            return false
        }
        return false
    }

    private fun suppressFile(toolId: String, suppression: LaravelSuppression, file: PhpFile): Boolean {
        // A file with no backing virtual file has no path to test, so nothing is suppressed.
        val virtualFile = file.virtualFile ?: return false

        return when (toolId) {
            fullyQualifierInspectionId -> {
                if (suppression.fullQualifiedNameInConfig && virtualFile.path.contains("/config/")) return true
                false
            }
            missingReturnTypeInspectionId -> {
                if (suppression.missingReturnTypeForControllers && virtualFile.path.contains("/Http/Controllers/")) return true
                false
            }
            // For dynamic-as-static calls, the whole-file case depends only on the setting, not on
            // the file's path or classes.
            dynamicAsStaticId -> suppression.dynamicMethodAsStatic
            undefinedMethodId -> suppressEloquentParts(suppression, file)
            // Undefined-field warnings are silenced either for Livewire component files or for
            // files that declare an Eloquent model.
            undefinedFieldId -> suppressLivewireFields(virtualFile, file) || suppressEloquentParts(suppression, file)
            missingFieldTypeInspectionId -> suppressLivewireFields(virtualFile, file)
            else -> false
        }
    }

    /**
     * Returns no suppress quick fixes, so this suppressor adds no menu actions.
     */
    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> = SuppressQuickFix.EMPTY_ARRAY

    private fun suppressEloquentParts(suppression: LaravelSuppression, file: PhpFile): Boolean =
        if (suppression.eloquentUndefinedMethodAndField)
            /**
             * Returns true if any class declared in the file is an Eloquent model.
             */
            PhpPsiUtil.findAllClasses(file).any { it.isEloquentModel() }
        else
            false

    private fun suppressLivewireFields(virtualFile: VirtualFile, file: PhpFile): Boolean {
        if (virtualFile.path.contains("/Livewire/")) {
            // Comparing to true treats both a missing LivewireSettings instance and a disabled
            // flag as no suppression.
            return LivewireSettings.getInstance(file.project)?.suppressMissingFieldTypeInspection == true
        }
        return false
    }

    private fun suppressRequestUndefinedField(field: FieldReference): Boolean {
        val classReference = field.classReference

        // Only a plain variable or a field receiver has a name to test; any other receiver, such
        // as a method call, gives false.
        val classReferenceName = when (classReference) {
            is Variable -> classReference.name
            is FieldReference -> classReference.name
            else -> null
        } ?: return false

        // Example: $request matches by its exact name, $updateRequest matches the suffix check,
        // and $req does not match.
        return classReferenceName == "request" || classReferenceName.endsWith("Request")
    }

    private fun suppressLivewireField(field: FieldReference): Boolean {
        val livewireInspection = LivewireSettings.getInstance(field.project) ?: return false

        // Applies only to $this->field inside a .blade.php file, and only while Livewire is
        // enabled with its field-type suppression turned on.
        return livewireInspection.enabled() && livewireInspection.suppressMissingFieldTypeInspection && field.containingFile.name.endsWith(".blade.php") && (field.classReference as? Variable)?.name == "this"
    }
}

/**
 * These ids are created once at top level, so each inspection class is instantiated a single time
 * to read its id.
 */
val fullyQualifierInspectionId: String = PhpFullyQualifiedNameUsageInspection().id
val missingReturnTypeInspectionId: String = PhpMissingReturnTypeInspection().id
val missingFieldTypeInspectionId: String = PhpMissingFieldTypeInspection().id
val dynamicAsStaticId: String = PhpDynamicAsStaticMethodCallInspection().id
val undefinedFieldId: String = PhpUndefinedFieldInspection().id
val undefinedMethodId: String = PhpUndefinedMethodInspection().id
val undefinedClassId: String = PhpUndefinedClassInspection().id
val undefinedNamespaceId: String = PhpUndefinedNamespaceInspection().id
val paramsInspection: String = PhpParamsInspection().id

val SUPPRESSED_PHP_INSPECTIONS = setOf(
    undefinedFieldId,
    undefinedMethodId,
    undefinedClassId,
    undefinedNamespaceId,
    dynamicAsStaticId,
    fullyQualifierInspectionId,
    missingReturnTypeInspectionId,
    missingFieldTypeInspectionId,
    paramsInspection,
)
