/*
 * Answers which PHP language features are usable at one stored integer version by comparing it,
 * inclusively, against the public threshold constants in the companion object.
 */
package com.selvotec.plugin

class PhpVersion(private val version: Int) {
    companion object {
        const val BASE = 504
        const val RETURN_TYPES = 700
        /**
         * Thresholds may coincide: RETURN_TYPES and PRIMITIVE_PARAMETER_TYPES are both 700, so
         * both checks flip together, as do the four constants at 800.
         */
        const val PRIMITIVE_PARAMETER_TYPES = 700
        const val VOID_RETURN_TYPE = 701
        const val CLASS_PROPERTY_TYPES = 704
        const val SHORT_LAMBDAS = 704
        const val CONSTRUCTOR_PROPERTY_PROMOTION = 800
        const val UNION_TYPES = 800
        const val MIXED_TYPE = 800
        const val NAMED_PARAMETERS = 800
        const val READONLY_PROPERTIES = 801
        const val READONLY_CLASSES = 802
    }

    fun returnTypesAllowed(): Boolean = version >= RETURN_TYPES
    fun voidReturnTypeAllowed(): Boolean = version >= VOID_RETURN_TYPE
    fun primitiveParameterTypesAllowed(): Boolean = version >= PRIMITIVE_PARAMETER_TYPES
    /**
     * With version 704, this and shortLambdas return true, while constructorPropertyPromotion, at
     * 800, still returns false.
     */
    fun classPropertyTypesAllowed(): Boolean = version >= CLASS_PROPERTY_TYPES
    fun constructorPropertyPromotion(): Boolean = version >= CONSTRUCTOR_PROPERTY_PROMOTION
    fun unionTypes(): Boolean = version >= UNION_TYPES
    fun shortLambdas() = version >= SHORT_LAMBDAS
    fun mixedType(): Boolean = version >= MIXED_TYPE
    fun namedParameters(): Boolean = version >= NAMED_PARAMETERS
    fun readOnlyProperties(): Boolean = version >= READONLY_PROPERTIES
    fun readOnlyClasses(): Boolean = version >= READONLY_CLASSES
}
