package com.selvotec.plugin.extension.suppression

import com.jetbrains.php.lang.inspections.PhpDynamicAsStaticMethodCallInspection
import com.jetbrains.php.lang.inspections.PhpFullyQualifiedNameUsageInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedClassInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedFieldInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedMethodInspection
import com.jetbrains.php.lang.inspections.PhpUndefinedNamespaceInspection
import com.jetbrains.php.lang.inspections.type.PhpMissingFieldTypeInspection
import com.jetbrains.php.lang.inspections.type.PhpMissingReturnTypeInspection
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection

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
