package com.selvotec.plugin.generation.helpers

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.common.isPrimitive

/**
 * Manager for PHP Fully Qualified Class Names(FQN) and their aliases.
 * Handles adding and importing classes, resolving conflicts, and generating use statements.
 *
 * @property currentNamespace The namespace scope for resolving class names.
 * @property keepHighLevelClasses If true, classes without a namespace are returned as given instead of being imported.
 */
class ClassUsagesSet(
    private val currentNamespace: Fqn,
    private val keepHighLevelClasses: Boolean = true
) {
    companion object {
        /**
         * Pseudo-types and keywords returned unchanged and never registered, so they never produce
         * a use statement.
         */
        private val dontImport = setOf(
            "\$this",
            "self",
            "static",
            "mixed",
            "void",
            "null",
            "callable"
        ) // These classes should not be added with namespace.
    }

    /**
     * Associative array<ShortName, FQN>. current alias short name to FQN.
     */
    private val usages = mutableMapOf<String, String>()


    /**
     * Associative array<FQN, ShortName>. FQN to current alias short name.
     */
    private val classNames = mutableMapOf<String, String>()

    /** Returns true if any class from another namespace was added. */
    val isNotEmpty get() = usages.values.any { it.getNamespaceFromFqn() != currentNamespace.value }

    // Existing class always has priority
    /**
     * Adds an existing class with correct FQN to ensure correct class naming.
     * An already registered name is overwritten.
     */
    fun addExistingClass(className: String) {
        // The short name is forced onto this FQN even if another FQN already held it. Existing
        // classes win conflicts.
        val fqn = "${currentNamespace.presentableFqn}${className.getNormalizedNamespace()}"
        usages[className] = fqn
        classNames[fqn] = className
    }


    /**
     * Adds a class, prioritizing the preferred alias.
     *
     * @param importingClass The fully qualified class name (FQN).
     * @param alias The desired alias for the class.
     * @return The short name of the class.
     */
    fun addWithPreferredAlias(importingClass: String, alias: String): String {
        val fqn = importingClass.getNormalizedNamespaceWithoutFirstSlash()
        return add(fqn, true) { alias }
    }


    /**
     * Adds a class with suffix.
     * @see addWithPrefix
     *
     * @return Short class name with suffix.
     */
    fun addWithSuffix(fqn: Fqn, suffix: String): String {
        return addWithSuffix(fqn.presentableFqn, suffix)
    }
    fun addWithSuffix(fqn: String, suffix: String): String {
        return add(fqn) { it.getClassNameFromFqn() + suffix }
    }

    /**
     * Adds a class with prefix.
     * @see addWithSuffix
     *
     * @param fqn The fully qualified class name (FQN).
     * @param prefix Prefix that will be added to newClassName if a conflict occurs.
     * @return Short class name with prefix.
     */
    fun addWithPrefix(fqn: Fqn, prefix: String = "Base"): String {
        return add(fqn.presentableFqn) { prefix + it.getClassNameFromFqn() }
    }
    fun addWithPrefix(fqn: String, prefix: String): String {
        return add(fqn) { prefix + it.getClassNameFromFqn() }
    }



    /**
     * Retrieves FQNs of alias, if available
     *
     * @param name Alias name.
     * @return FQN if the alias exists, otherwise `null`.
     */
    fun getFqnByName(name: String) = usages[name]


    /**
     * Retrieves the short class name by FQN.
     *
     * @param fqn Fully qualified class name.
     * @return Short name of the class if present, otherwise `null`.
     */
    fun getNameByFqn(fqn: Fqn): String? {
        val fqn = fqn.presentableFqn

        // Names registered by the plain path are stored only in usages, so a reverse scan is
        // needed when classNames has no entry.
        return classNames[fqn] ?: usages.entries.firstOrNull { it.value == fqn }?.key
    }


    fun add(fqn: Fqn): String {
        return add(fqn.presentableFqn)
    }

    /**
     * Adds a class. Generates an alias that is unique for this FQNs set
     * For conflicts prefixes the class name with the last part of its namespace.
     *
     * @param fqn The fully qualified class name (FQN).
     * @return The short name of the class.
     */
    fun add(fqn: String): String {
        return add(fqn, false) { it.getNamespaceFromFqn().getClassNameFromFqn() + it.getClassNameFromFqn() }
    }

    /**
     * Adds a FQN while preserving generic arguments and array suffix.
     *
     * @param fqn The fully qualified class name (FQN).
     * @return The short name of the class.
     */
    private fun add(
        fqn: String,
        startFromFallback: Boolean = false,
        fallback: (normalizedFqn: String) -> String
    ): String {
        // Generic arguments are kept verbatim and not imported. For example, "App\Foo<int>"
        // becomes "Foo<int>". A '<' at index 0 is not treated as generic.
        val i = fqn.indexOf('<')
        val className = if (i > 0) {
            val normalized = fqn.substring(0, i)
            val name = addInternal(normalized, startFromFallback, fallback)
            val suffix = fqn.substring(i)
            name + suffix
        } else if (fqn.endsWith("[]")){
            val normalized = fqn.removeSuffix("[]")
            val name = addInternal(normalized, startFromFallback, fallback)
            name + "[]"
        } else {
            addInternal(fqn, startFromFallback, fallback)
        }
        return className
    }


    /**
     * An internal method for adding FQNs directly. For nullable, recursively calls itself with base type.
     *
     * @param paramFqn The fully qualified class name (FQN).
     * @param startFromFallback Start from fallback (see add method).
     * @param fallback Function that defines the new name (transformation vs fqn).
     * @return The short name of the class.
     */
    private fun addInternal(
        paramFqn: String,
        startFromFallback: Boolean = false,
        fallback: (normalizedFqn: String) -> String
    ): String {
        // Handle nullable types by adding "?" prefix and recursively adding the base type
        if (paramFqn.startsWith('?'))
            // "?App\Foo" becomes "?Foo".
            return "?" + addInternal(paramFqn.removePrefix("?"), startFromFallback, fallback)

        // Normalize the FQN without the leading slash
        val normalizedFqn = paramFqn.getNormalizedNamespaceWithoutFirstSlash()

        // Return empty string if normalization results in empty
        if (normalizedFqn.isEmpty()) return normalizedFqn

        // If it should not be imported then no need to register as a class.
        if (dontImport.contains(normalizedFqn)) return normalizedFqn

        // If FQN is already added, use existing class name
        classNames[normalizedFqn]?.let { return it }

        val fqn = normalizedFqn
        val existingName = fqn.getClassNameFromFqn()
        // This is a global class. With keepHighLevelClasses it is returned exactly as passed,
        // including any leading slash, except BackedEnum. Otherwise primitives come back bare, and
        // other global classes fall through and are registered like any class.
        if (fqn == existingName) { // No namespace
            // Keep high-level classes as given (except BackedEnum); otherwise primitives are returned by name.
            if (!keepHighLevelClasses || existingName == "BackedEnum") {
                if (isPrimitive("\\" + existingName))  // if primitive.
                    return existingName
            } else
                return paramFqn
        }

        // A preferred alias skips the plain short name entirely and is tried first.
        val normalizedClassName = if (startFromFallback) fallback(normalizedFqn)
        else {
            // Check if the class name already exists in the usages map
            val existingClass = usages[existingName] // Conflict (the same class names different namespace) or existing classes

            // Register the class name if it does not exist
            if (existingClass == null) {
                // Only usages is updated here. A repeat add of the same FQN is recognised by the
                // existingClass == fqn check below.
                usages[existingName] = fqn
                return existingName
            }

            // Return the existing name if it already matches the current FQN
            if (existingClass == fqn) {
                return existingName
            }

            // This is a real conflict. The default fallback prefixes the last namespace segment.
            // For example, "App\Models\User" against an existing "User" gives "ModelsUser".
            fallback(normalizedFqn)
        }

        // Attempt to register a new class name if the current one is unavailable
        return tryNewClassName(normalizedClassName, fqn)
            ?: getNumberedName(normalizedClassName, fqn).also { usages[it] = fqn }
    }

    /**
     * Attempts to register a new class name in the usages map.
     *
     * @param newClassName The new class name to be registered.
     * @param fqn The fully qualified class name (FQN).
     * @return The new class name if successfully registered, or null if the name is already taken by a different FQN.
     */
    private fun tryNewClassName(newClassName: String, fqn: String): String? {
        val classNameStatus = usages[newClassName]
        return if (classNameStatus == null) {
            usages[newClassName] = fqn
            classNames[fqn] = newClassName
            newClassName
        } else if (classNameStatus == fqn) {
            newClassName
        } else
            null
    }

    /**
     * Generates a unique class name by appending an incrementing number.
     *
     * @param className The base class name to be numbered.
     * @param fqn The fully qualified class name (FQN).
     * @return A class name with an appended number that is free or already bound to this FQN.
     */
    private fun getNumberedName(className: String, fqn: String): String {
        var i = 1
        while (true) {
            // Reusing a number already bound to this FQN keeps repeated adds stable. The loop ends
            // because usages is finite.
            val classNameStatus = usages[className + i]
            if (classNameStatus == fqn)
                return className + i

            if (classNameStatus == null)
                return className + i

            i++
        }
    }

    fun getUsagesCode() = usages
        .filter { it.value.getNamespaceFromFqn() != currentNamespace.value } // Don't add usage if it is the same namespace.
        .map { "use ${getUsageString(it)};" }
        .sortedBy { it.replace("_", "ZZZ").lowercase() } // Case-insensitive order, underscores sorted after letters

    private fun getUsageString(usage: Map.Entry<String, String>) =
        if (usage.key == usage.value.getClassNameFromFqn())
            usage.value
        else "${usage.value} as ${usage.key}"
}
