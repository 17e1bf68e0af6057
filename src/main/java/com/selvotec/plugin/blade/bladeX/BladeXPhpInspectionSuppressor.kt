/*
 * Hides a fixed set of PHP inspections for Blade files when the project's Blade settings ask for
 * it. The IDE calls isSuppressedFor with an element and an inspection tool ID, and a problem is
 * hidden only when three checks all pass. First, the ID must start with "Php" and appear in
 * SUPPRESSED_PHP_INSPECTIONS. Second, the element must be a BladeFileImpl. Third, the
 * suppressPhpInspections setting must be true. No suppress quick fixes are offered, so the
 * settings flag and the ID set are the only controls over what is hidden.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.psi.PsiElement
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.lang.inspections.PhpDuplicateArrayKeysInspection
import com.jetbrains.php.lang.inspections.PhpDuplicateCaseInspection
import com.jetbrains.php.lang.inspections.PhpDynamicAsStaticMethodCallInspection
import com.jetbrains.php.lang.inspections.PhpExpressionResultUnusedInspection
import com.jetbrains.php.lang.inspections.PhpForeachNestedOuterKeyValueVariablesConflictInspection
import com.jetbrains.php.lang.inspections.PhpIgnoredClassAliasDeclaration
import com.jetbrains.php.lang.inspections.PhpIncludeInspection
import com.jetbrains.php.lang.inspections.PhpInconsistentReturnPointsInspection
import com.jetbrains.php.lang.inspections.PhpMissingBreakStatementInspection
import com.jetbrains.php.lang.inspections.PhpRedundantClosingTagInspection
import com.jetbrains.php.lang.inspections.PhpTooManyParametersInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedGotoLabelInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedVariableInspection
import com.jetbrains.php.lang.inspections.PhpUnitCoversFunctionWithoutScopeResolutionOperatorInspection
import com.jetbrains.php.lang.inspections.PhpUnitMissingTargetForTestInspection
import com.jetbrains.php.lang.inspections.PhpUnitUndefinedDataProviderInspection
import com.jetbrains.php.lang.inspections.PhpUnusedAliasInspection
import com.jetbrains.php.lang.inspections.PhpUnusedParameterInspection
import com.jetbrains.php.lang.inspections.PhpUnusedPrivateFieldInspection
import com.jetbrains.php.lang.inspections.PhpUnusedPrivateMethodInspection
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection
import com.jetbrains.php.lang.inspections.classes.PhpInvalidMagicMethodModifiersInspection
import com.jetbrains.php.lang.inspections.codeStyle.PhpArrayFillCanBeConvertedToLoopInspection
import com.jetbrains.php.lang.inspections.codeStyle.PhpArrayFilterCanBeConvertedToLoopInspection
import com.jetbrains.php.lang.inspections.codeStyle.PhpArrayMapCanBeConvertedToLoopInspection
import com.jetbrains.php.lang.inspections.codeStyle.PhpLoopCanBeConvertedToArrayFillInspection
import com.jetbrains.php.lang.inspections.codeStyle.PhpLoopCanBeConvertedToArrayFilterInspection
import com.jetbrains.php.lang.inspections.codeStyle.PhpLoopCanBeConvertedToArrayMapInspection
import com.jetbrains.php.lang.inspections.codeStyle.PhpMethodMayBeStaticInspection
import com.jetbrains.php.lang.inspections.codeStyle.PhpNonCanonicalElementsOrderInspection
import com.jetbrains.php.lang.inspections.codeStyle.PhpShortOpenTagInspection
import com.jetbrains.php.lang.inspections.codeStyle.constructor.PhpConstructorStyleInspection
import com.jetbrains.php.lang.inspections.codeStyle.namingConvention.PhpClassNamingConventionInspection
import com.jetbrains.php.lang.inspections.codeStyle.namingConvention.PhpConstantNamingConventionInspection
import com.jetbrains.php.lang.inspections.codeStyle.namingConvention.PhpFunctionNamingConventionInspection
import com.jetbrains.php.lang.inspections.codeStyle.namingConvention.PhpMethodNamingConventionInspection
import com.jetbrains.php.lang.inspections.codeStyle.namingConvention.PhpPropertyNamingConventionInspection
import com.jetbrains.php.lang.inspections.codeStyle.namingConvention.PhpVariableNamingConventionInspection
import com.jetbrains.php.lang.inspections.controlFlow.PhpGotoIntoLoopInspection
import com.jetbrains.php.lang.inspections.controlFlow.PhpUnreachableStatementInspection
import com.jetbrains.php.lang.inspections.controlFlow.PhpUnusedLocalVariableInspection
import com.jetbrains.php.lang.inspections.controlFlow.PhpWrongCatchClausesOrderInspection
import com.jetbrains.php.lang.inspections.phpdoc.PhpMissingDocCommentInspection
import com.jetbrains.php.lang.inspections.phpdoc.PhpVarTagWithoutVariableNameInspection
import com.jetbrains.php.lang.inspections.probablyBug.PhpNonCompoundUseInspection
import com.jetbrains.php.lang.inspections.probablyBug.PhpRedundantCatchClauseInspection
import com.jetbrains.php.lang.inspections.probablyBug.PhpStatementHasEmptyBodyInspection
import com.jetbrains.php.lang.inspections.probablyBug.PhpToStringReturnInspection
import com.jetbrains.php.lang.inspections.probablyBug.missingParentCall.PhpMissingParentCallCommonInspection
import com.jetbrains.php.lang.inspections.probablyBug.missingParentCall.PhpMissingParentCallMagicInspection
import com.jetbrains.php.lang.inspections.probablyBug.missingParentCall.PhpMissingParentConstructorInspection
import com.jetbrains.php.lang.inspections.psr0.PhpIllegalPsrClassPathInspection
import com.jetbrains.php.lang.inspections.psr0.PhpMultipleClassesDeclarationsInOneFile
import com.jetbrains.php.lang.inspections.strictStandards.PhpAbstractStaticMethodInspection
import com.jetbrains.php.lang.inspections.strictStandards.PhpSignatureMismatchDuringInheritanceInspection
import com.jetbrains.php.lang.inspections.strictStandards.PhpSuperClassIncompatibleWithInterfaceInspection
import com.jetbrains.php.lang.inspections.type.PhpIncompatibleReturnTypeInspection
import com.jetbrains.php.lang.inspections.type.PhpMissingStrictTypesDeclarationInspection
import com.selvotec.plugin.blade.BladeSettings

/**
 * Holds no state of its own; each answer depends only on the arguments, the shared ID set and the
 * current settings read at call time.
 */
class BladeXPhpInspectionSuppressor : InspectionSuppressor {

    /**
     * Returns true only when every check passes; each failing check returns false at once, and
     * later checks are not reached. For example, a tool ID "Foo" stops at the prefix test, and an
     * ID in the set reported for a non-file element stops at the type test, before any settings
     * are read.
     */
    override fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
        // The prefix test is a cheap string check done before the set lookup and the type test. It
        // also means an ID in the set that lacks the "Php" prefix could never be suppressed, so a
        // new entry needs an ID with that prefix.
        if (!toolId.startsWith("Php"))
            return false

        // The type test applies to the element itself, so only an element that is a BladeFileImpl
        // can be suppressed; any other element passed in gets false here, even when it lies inside
        // a Blade file. The set lookup is an exact, case-sensitive string match.
        if (element !is BladeFileImpl || !SUPPRESSED_PHP_INSPECTIONS.contains(toolId))
            return false

        // Settings are read on every call, so switching the flag takes effect on the next check
        // without restarting. When no settings instance exists for the project the result is
        // false, so nothing is hidden by default.
        return BladeSettings.getInstance(element.project)?.suppressPhpInspections ?: false
    }

    /**
     * Returns an empty array, so the IDE has no quick fix for suppressing one of these inspections
     * through a comment or annotation; suppression here is all or nothing per project, through the
     * settings flag.
     */
    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> {
        return SuppressQuickFix.EMPTY_ARRAY
    }
}

/**
 * Built once, when the file's top-level properties are first initialized, not on each call: one
 * instance of each listed inspection is created just to read its ID, and only the ID strings are
 * kept. A repeated ID would collapse into a single entry, since this is a set. Adding an
 * inspection means importing its class and listing it here. Its ID must also start with "Php", or
 * the prefix test in isSuppressedFor rejects it first. Removing an entry makes that inspection
 * report again in Blade files, whatever the setting.
 */
val SUPPRESSED_PHP_INSPECTIONS: Set<String> = setOf(
        PhpUndefinedGotoLabelInspection().getID(),
        PhpAbstractStaticMethodInspection().getID(),
        PhpSignatureMismatchDuringInheritanceInspection().getID(),
        PhpSuperClassIncompatibleWithInterfaceInspection().getID(),
        PhpHierarchyChecksInspection().getID(),
        PhpMissingParentConstructorInspection().getID(),
        PhpMissingParentCallCommonInspection().getID(),
        PhpMissingParentCallMagicInspection().getID(),
        PhpStatementHasEmptyBodyInspection().getID(),
        PhpIncludeInspection().getID(),
        PhpGotoIntoLoopInspection().getID(),
        PhpUnusedPrivateMethodInspection().getID(),
        PhpUnusedPrivateFieldInspection().getID(),
        PhpUnusedLocalVariableInspection().getID(),
        PhpUnusedAliasInspection().getID(),
        PhpUnreachableStatementInspection().getID(),
        PhpToStringReturnInspection().getID(),
        PhpNonCompoundUseInspection().getID(),
        PhpWrongCatchClausesOrderInspection().getID(),
        PhpUnusedParameterInspection().getID(),
        PhpMissingDocCommentInspection().getID(),
        PhpInconsistentReturnPointsInspection().getID(),
        PhpTooManyParametersInspection().getID(),
        PhpRedundantClosingTagInspection().getID(),
        PhpClassNamingConventionInspection().getID(),
        PhpFunctionNamingConventionInspection().getID(),
        PhpMethodNamingConventionInspection().getID(),
        PhpPropertyNamingConventionInspection().getID(),
        PhpVariableNamingConventionInspection().getID(),
        PhpConstantNamingConventionInspection().getID(),
        PhpUnitMissingTargetForTestInspection().getID(),
        PhpUnitUndefinedDataProviderInspection().getID(),
        PhpUnitCoversFunctionWithoutScopeResolutionOperatorInspection().getID(),
        PhpMissingBreakStatementInspection().getID(),
        PhpForeachNestedOuterKeyValueVariablesConflictInspection().getID(),
        PhpDuplicateArrayKeysInspection().getID(),
        PhpDuplicateCaseInspection().getID(),
        PhpRedundantCatchClauseInspection().getID(),
        PhpMultipleClassesDeclarationsInOneFile().getID(),
        PhpIllegalPsrClassPathInspection().getID(),
        PhpNonCanonicalElementsOrderInspection().getID(),
        PhpIncompatibleReturnTypeInspection().getID(),
        PhpMissingStrictTypesDeclarationInspection().getID(),
        PhpInvalidMagicMethodModifiersInspection().getID(),
        PhpConstructorStyleInspection().getID(),
        PhpShortOpenTagInspection().getID(),
        PhpArrayMapCanBeConvertedToLoopInspection().getID(),
        PhpLoopCanBeConvertedToArrayMapInspection().getID(),
        PhpLoopCanBeConvertedToArrayFilterInspection().getID(),
        PhpArrayFilterCanBeConvertedToLoopInspection().getID(),
        PhpLoopCanBeConvertedToArrayFillInspection().getID(),
        PhpArrayFillCanBeConvertedToLoopInspection().getID(),
        PhpIgnoredClassAliasDeclaration().getID(),
        PhpMethodMayBeStaticInspection().getID(),
        PhpUndefinedVariableInspection().getID(),
        PhpExpressionResultUnusedInspection().getID(),
        PhpDynamicAsStaticMethodCallInspection().getID(),
        PhpVarTagWithoutVariableNameInspection().getID(),
)
