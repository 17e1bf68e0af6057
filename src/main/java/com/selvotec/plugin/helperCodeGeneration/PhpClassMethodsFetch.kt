/*
 * Collects the methods and fields that a PHP class declares itself or gets from its traits and
 * superclasses. The walk stops at any class whose FQN is in baseClasses. The class list is built
 * lazily once, and each property filters it again on every access. Because only own members are
 * read, each class adds just its own declarations.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.smartSuperClass

class PhpClassMethodsFetch(private val phpClass: PhpClass, private val baseClasses: Set<String>) {

    /**
     * Computed on first access and reused afterwards, so later changes to the hierarchy are not
     * seen.
     */
    private val classes by lazy { getSpecificClasses(phpClass) }

    val publicDynamicMethods: List<Method> // fixme make it public by PhpClassMembersFilter only if needed
        get() = classes.flatMap { it.ownMethods.filter { m -> m.modifier.isPublic && !m.isStatic && !m.isAbstract && !m.name.startsWith("__") } }

    val nonPrivateDynamicMethods: List<Method> // fixme make it public by PhpClassMembersFilter only if needed
        get() = classes.flatMap { it.ownMethods.filter { m -> !m.modifier.isPrivate && !m.isStatic && !m.isAbstract && !m.name.startsWith("__") } }

    val fields: List<Field>
        get() = classes.flatMap { it.ownFields.toList() }

    /**
     * Visits the class first, then its traits, then its superclass, each one level deeper. Depth 7
     * caps the walk, so a chain of eight classes with no base match yields only the first seven.
     */
    private fun getSpecificClasses(pc: PhpClass, depth: Int = 7): List<PhpClass> {
        if (depth == 0) return listOf()
        // A matching base class is dropped together with its traits and every class above it.
        if (this.baseClasses.contains(pc.fqn)) return listOf()
        return listOf(pc) +
            pc.traits.flatMap { getSpecificClasses(it, depth - 1) } +
            (pc.smartSuperClass?.let { getSpecificClasses(it, depth - 1) } ?: listOf())
    }
}
