/*
 * Chooses which field references to offer inside the array default of a class property, keyed by
 * that property's name. process dispatches on the name and on whether the completion targets an
 * array key or value. It then builds one EloquentFieldReference through the two private factories,
 * or, for relation properties, delegates to the shared literal references provider. Each branch
 * pairs a duplicate finder for the array side (values for list-like properties, keys for map-like
 * ones) with a field fetcher that decides which fields are offered.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.references.allFields.AllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.EmptyAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.SimpleValuesAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.EloquentFieldFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsWithoutFilterFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.VirtualFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.WithoutServiceFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper

class EloquentModelFieldsReferenceProvider : ArrayReferenceProvider {

    override fun process(
        target: CompletionTarget,
        arrayCreation: ArrayCreationExpression,
        type: ArrayReferenceType,
        result: MutableList<PsiReference>,
    ) {
        // Only arrays that are the direct initializer of a class property qualify; a property
        // without a containing class also stops here.
        val field = (arrayCreation.parent as? Field) ?: return
        val phpClass = field.containingClass ?: return
        val fieldName = field.name

        // Branches are tried in order and at most one fires. A name whose branch needs VALUE but
        // arrives with another type falls through every later check and adds nothing; for example,
        // appends with a key target.
        if (fieldName == "appends" && type == ArrayReferenceType.VALUE) {
            result.add(createVirtualFieldReference(target, phpClass, ArrayValuesDuplicateFinder.INSTANCE))
        } else if (fieldName == "dates") {
            result.add(
                createFieldReference(
                    target,
                    phpClass,
                    ArrayValuesDuplicateFinder.INSTANCE,
                    fieldFetcher = WithoutServiceFieldsFetcher(RealFieldsFetcher)
                )
            )
        } else if (fieldName == "fillable" && type == ArrayReferenceType.VALUE) {
            // Uses the same fetcher as dates, but values also get the all-fields lookup from
            // SimpleValuesAllFieldsLookupProvider.
            result.add(
                createFieldReference(
                    target,
                    phpClass,
                    ArrayValuesDuplicateFinder.INSTANCE,
                    allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE,
                    fieldFetcher = WithoutServiceFieldsFetcher(RealFieldsFetcher)
                )
            )
        } else if (fieldName in relationFields) {
            // Relation properties get deep relation-and-field references for any array side
            // instead of a single field reference.
            result.addAll(EloquentLiteralReferencesProvider.DEFAULT.getDeepRelationsAndFieldsReferences(target, PhpClassWrapper(phpClass)))
        } else if (fieldName in fieldFields && type == ArrayReferenceType.VALUE) {
            // Relies on the default RealFieldsFetcher without the wrapper that dates and fillable
            // add.
            result.add(
                createFieldReference(
                    target,
                    phpClass,
                    ArrayValuesDuplicateFinder.INSTANCE,
                    allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE
                )
            )
        } else if (fieldName == "casts") {
            // Keys are checked for duplicates and formatted by the type's own lookup factory;
            // RealFieldsWithoutFilterFetcher replaces the default fetcher.
            result.add(
                createFieldReference(
                    target,
                    phpClass,
                    ArrayKeysDuplicateFinder.INSTANCE,
                    type.lookupFactory,
                    fieldFetcher = RealFieldsWithoutFilterFetcher
                )
            )
        } else if (fieldName == "attributes") {
            // Everything except the key duplicate finder and the type's lookup factory comes from
            // the createFieldReference defaults.
            result.add(createFieldReference(target, phpClass, ArrayKeysDuplicateFinder.INSTANCE, type.lookupFactory))
        }
    }

    /**
     * The defaults give the baseline reference: simple lookups, no all-fields entry and
     * RealFieldsFetcher. Callers override only what differs.
     */
    private fun createFieldReference(
        target: CompletionTarget,
        phpClass: PhpClass,
        duplicateFinder: DuplicateFinder,
        lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
        allFieldsLookupProvider: AllFieldsLookupProvider = EmptyAllFieldsLookupProvider.INSTANCE,
        fieldFetcher: EloquentFieldFetcher = RealFieldsFetcher,
    ): EloquentFieldReference =
        EloquentFieldReference(
            target,
            PhpClassWrapper(phpClass),
            fieldFetcher,
            duplicateFinder,
            lookupElementFactory,
            allFieldsLookupProvider,
        )

    /**
     * Passes only four arguments, so the lookup factory and all-fields provider are whatever
     * EloquentFieldReference's own defaults supply.
     */
    private fun createVirtualFieldReference(
        target: CompletionTarget,
        phpClass: PhpClass,
        duplicateFinder: DuplicateFinder,
    ): EloquentFieldReference =
        EloquentFieldReference(target, PhpClassWrapper(phpClass), VirtualFieldsFetcher, duplicateFinder)
}

/**
 * Property names matched by the relation branch regardless of array side.
 */
private val relationFields = setOf("with", "withCount", "touches")

/**
 * Property names matched by the VALUE-only branch that uses the unwrapped real-fields fetcher.
 */
private val fieldFields = setOf("guarded", "hidden", "visible")
