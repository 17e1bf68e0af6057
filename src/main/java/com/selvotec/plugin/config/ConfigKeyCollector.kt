/*
 * Walks a PHP array literal depth first and builds dotted key paths from its key-value elements.
 * Each key is passed with its element to a callback supplied by the caller, and the callback's
 * non-null results are collected in document order.
 */
package com.selvotec.plugin.config

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.selvotec.plugin.common.stringValues.ResultWithDependencies

/**
 * Recursively collect keys of array-like config file
 */
class ConfigKeyCollector private constructor(
    private val ignoreKeysWithDots: Boolean = true
) {
    /**
     * A parent key's result always comes before its children's results. Only the results of nested
     * calls add dependencies, so an array with no nested arrays returns an empty dependency set.
     */
    fun <T: Any> collectKeys(
        prefix: String,
        arrayCreation: ArrayCreationExpression,
        stringValueDepth: Int = 0,
        process: (key: String, element: ArrayHashElement) -> T?
    ): ResultWithDependencies<List<T>> {
        val result = mutableListOf<T>()
        val dependencies = mutableSetOf<Any>()

        for (arrayHash in arrayCreation.hashElements) {
            // A key that does not resolve to a string is skipped together with its whole subtree.
            val key = getConfigStringValueResolver().recursiveGet(arrayHash.key, stringValueDepth + 1) ?: continue

            // In this mode a key such as 'a.b' is dropped together with any nested array under it.
            if (this.ignoreKeysWithDots && key.value.contains(".")) {
                continue
            }

            // Example: ['db' => ['host' => 'x']] with an empty prefix yields 'db' first, then
            // 'db.host'.
            process("$prefix$key", arrayHash)?.let { result.add(it) }

            // A nested array is either the value itself or the first array literal found inside
            // the value.
            val subArray = arrayHash.value as? ArrayCreationExpression
                ?: PsiTreeUtil.findChildOfType(arrayHash.value, ArrayCreationExpression::class.java)
                ?: continue

            // The recursive call gets stringValueDepth unchanged, while each level resolves its
            // own keys at stringValueDepth + 1.
            val subResult = collectKeys("$prefix$key.", subArray, stringValueDepth, process)
            result.addAll(subResult.value)
            dependencies.addAll(subResult.dependencies)
        }

        return ResultWithDependencies(result, dependencies)
    }

    companion object {
        /**
         * Skips keys that contain a dot, while INSTANCE_WITH_DOT_KEYS keeps them.
         */
        val INSTANCE_WITHOUT_DOT_KEYS: ConfigKeyCollector = ConfigKeyCollector(true)
        val INSTANCE_WITH_DOT_KEYS: ConfigKeyCollector = ConfigKeyCollector(false)
    }
}
