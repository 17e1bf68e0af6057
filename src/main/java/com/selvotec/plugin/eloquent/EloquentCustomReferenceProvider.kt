/*
 * Resolves references for PHP string literals in Eloquent-related code by looking at where the
 * literal sits. getReferencesByElement first handles a literal that is a class field's default
 * value, choosing one reference kind from the field's name. Otherwise it inspects the literal's
 * grandparent: a plain array element, a key or value of a key => value pair, or an array access
 * index. It then hands the literal to the matching provider list. Every provider in that list gets
 * the same target and appends to one shared result list, in list order, which is returned as an
 * array.
 */
package com.selvotec.plugin.eloquent

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.contexts.EmptyCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.eloquent.referenceProviders.CastsMethodArrayKeysReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentAttributesArrayReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentCastsFieldValueReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentDispatchesEventsReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentFactoryReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentFactorySequenceReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentFactoryStateReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentModelFieldsReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentThisAttributesReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.JsonResourceArrayKeysReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.classFactories.EloquentClassFactoryReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.classFactories.EloquentClassFactoryStateReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.references.DatabaseConnectionStringValueReference
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.EloquentRelationReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper
import com.selvotec.plugin.packages.filament.FilamentPackage
import com.selvotec.plugin.packages.filament.completion.FilamentParentResourceEloquentInfoWrapper
import com.selvotec.plugin.views.ViewReference
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Field names whose string default is resolved as an Eloquent field reference; the match is
 * case-sensitive.
 */
private val stringFieldNames = setOf("primaryKey", "CREATED_AT", "UPDATED_AT", "DELETED_AT", "slug")

class EloquentCustomReferenceProvider : PsiReferenceProvider() {
    // Providers for list elements and hash keys; each receives the array creation and appends
    // whatever references it finds, in this order.
    private val keyProviders = linkedListOf<ArrayReferenceProvider>(
        EloquentFactoryReferenceProvider(),
        EloquentFactoryStateReferenceProvider(),

        EloquentClassFactoryReferenceProvider(),
        EloquentClassFactoryStateReferenceProvider(),

        EloquentModelFieldsReferenceProvider(),
        EloquentDispatchesEventsReferenceProvider(),
        EloquentFactorySequenceReferenceProvider(),
        EloquentAttributesArrayReferenceProvider(),
        JsonResourceArrayKeysReferenceProvider(),
        CastsMethodArrayKeysReferenceProvider()
    )

    // Providers for a literal used as an array access index, e.g. the key in $x['name'].
    private val arrayAccessProviders = linkedListOf<ArrayAccessReferenceProvider>(
        EloquentAttributesArrayReferenceProvider(),
        EloquentThisAttributesReferenceProvider()
    )

    // Consulted only for the value side of a key => value pair.
    private val keyValueProviders = linkedListOf(
        EloquentCastsFieldValueReferenceProvider()
    )

    override fun getReferencesByElement(literal: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Only string literals with a parent are handled; anything else yields no references.
        if (literal !is StringLiteralExpression) return PsiReference.EMPTY_ARRAY
        val parent = literal.parent ?: return PsiReference.EMPTY_ARRAY

        // A literal that is a field default is decided here by field name alone and never reaches
        // the array checks below.
        if (parent is Field) {
            val fieldName = parent.name

            // Exact, case-sensitive match; the reference needs the enclosing class, so a field
            // outside a class yields nothing.
            if (fieldName == "connection") {
                val target = PhpStringLiteralTarget(literal)
                val containingClass = parent.containingClass ?: return PsiReference.EMPTY_ARRAY
                val classWrapper = PhpClassWrapper(containingClass)
                val value = DatabaseConnectionStringValueReference(target, classWrapper)
                return arrayOf(value)
            }

            // Unlike the other names, 'view' ignores case, so 'View' or 'VIEW' also match.
            if (fieldName.equals("view", true)) {
                // The view reference gets an empty completion context, the simple lookup factory
                // and no string transformation.
                return arrayOf(
                    ViewReference(
                        EmptyCompletionContext(literal),
                        PhpStringLiteralTarget(literal),
                        SimpleLookupElementFactory.INSTANCE,
                        false,
                        EmptyCompletionStringTransformer
                    )
                )
            }

            if (stringFieldNames.contains(fieldName)) {
                val target = PhpStringLiteralTarget(literal)
                val containingClass = parent.containingClass ?: return PsiReference.EMPTY_ARRAY
                val classWrapper = PhpClassWrapper(containingClass)
                // Resolves against the enclosing class's fields through RealFieldsFetcher, with no
                // duplicate filtering.
                val container = EloquentFieldReference(
                    target,
                    classWrapper,
                    RealFieldsFetcher,
                    EmptyDuplicateFinder.INSTANCE
                )

                return arrayOf(container)
            }

            // Offered only when the Filament package exists for the project and is enabled; a null
            // instance counts as disabled and falls through to no references.
            if (fieldName == "relationship") {
                val filamentPackage = FilamentPackage.getInstance(literal.project)
                if (filamentPackage?.enabled() == true) {
                    return arrayOf(
                        EloquentRelationReference(
                            PhpStringLiteralTarget(literal),
                            FilamentParentResourceEloquentInfoWrapper(literal)
                        )
                    )
                }
            }

            return PsiReference.EMPTY_ARRAY
        }

        // The array structure is checked on the grandparent, one level above the element that
        // directly holds the literal.
        val parentParent = parent.parent

        // Plain list element, e.g. 'name' in ['name', 'email']: every key provider runs with
        // VALUE.
        if (parentParent is ArrayCreationExpression) {
            val result = linkedListOf<PsiReference>()
            val target = PhpStringLiteralTarget(literal)

            keyProviders.forEach {
                it.process(target, parentParent, ArrayReferenceType.VALUE, result)
            }

            return result.toTypedArray()
        } else if (parentParent is ArrayHashElement) {
            val parentParentParent = parentParent.parent
            if (parentParentParent !is ArrayCreationExpression) return PsiReference.EMPTY_ARRAY

            // In ['name' => 'string'], the literal 'name' goes to the key providers with KEY.
            if (parentParent.key == literal) {
                val result = linkedListOf<PsiReference>()
                val target = PhpStringLiteralTarget(literal)

                keyProviders.forEach {
                    it.process(target, parentParentParent, ArrayReferenceType.KEY, result)
                }

                return result.toTypedArray()
            } else if (parentParent.value == literal) {
                val result = linkedListOf<PsiReference>()
                val target = PhpStringLiteralTarget(literal)

                keyValueProviders.forEach {
                    it.process(target, parentParentParent, ArrayReferenceType.KEY_VALUE, result)
                }

                return result.toTypedArray()
            }
        } else if (parentParent is ArrayAccessExpression) {
            val result = linkedListOf<PsiReference>()
            val target = PhpStringLiteralTarget(literal)

            arrayAccessProviders.forEach {
                it.process(target, parentParent, result)
            }

            return result.toTypedArray()
        }

        return PsiReference.EMPTY_ARRAY
    }
}
