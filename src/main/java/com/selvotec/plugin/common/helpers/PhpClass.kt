/*
 * Extension helpers for PHP PSI classes: they filter public members, turn `@see` tags in a class
 * doc comment into `Fqn` values, and classify classes as real, stub or helper by their kind and by
 * leading underscores. Most hierarchy checks climb the parent chain one step at a time through
 * `smartSuperClass`, with a depth cap that makes them return a negative result once it runs out.
 * Other helpers tell whether an element lies under the vendor directory and walk a file's classes.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpClassHierarchyUtils
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.extension.referenceResolvers.HelperCodeReferenceResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.getAllAfter

internal fun PhpClass.isReal(): Boolean = !isAbstract && !isTrait && !isInterface

/**
 * Names starting with "__" are PHP magic methods such as constructors, so they never count as
 * public API here.
 */
internal fun PhpClass.getPublicMethods(): List<Method> = methods.filter { it.modifier.isPublic && !it.name.startsWith("__") }

internal fun PhpClass.getPublicFields(): List<Field> = fields.filter { it.modifier.isPublic && !it.name.startsWith("__") }

internal fun PhpClass.getPublicDynamicMethods(): List<Method> = methods.filter { !it.isStatic && it.modifier.isPublic && !it.name.startsWith("__") }

internal fun PhpClass.getOwnPublicMethods(): List<Method> = ownMethods.filter { it.modifier.isPublic && !it.name.startsWith("__") }

internal val PhpClass.phpDocSeeClasses: List<Fqn>
    get() {
        // Used to resolve short `@see` names through the class file's imports and namespace.
        val importStrings = UseClassInserter(this)
        val docComment: PhpDocComment = docComment ?: return emptyList()
        return docComment
            .getTagElementsByName("@see")
            .mapNotNull { PsiTreeUtil.findChildOfType(it, PhpDocRef::class.java) }
            .mapNotNull {
                // Tags whose reference text, or the part after the space, is null are dropped.
                val name = it.text?.getAllAfter(' ') ?: return@mapNotNull null

                // Fully qualified names are taken as is, short names are resolved through the file's imports
                Fqn(
                    if (name.contains('\\') && name.looksLikeARealClassFqn()) {
                        name.replace('/', '\\').getNormalizedNamespace()
                    } else {
                        // Unimported short names fall back to the current namespace, so namespace
                        // N and name User give N\User.
                        importStrings.getFqnFromName(name)?.value
                            ?: (importStrings.namespace + '\\' + name)
                    }
                )
            }
    }

internal val PhpClass.isCoreStub: Boolean get() = containingFile?.name == "Core_c.php"

internal fun PhpClass.isRealAndNotStub(): Boolean =
    isReal() && !name.startsWith("_") && containingFile?.name?.startsWith("_") == false

internal val PhpClass.isNotStub: Boolean get() =
    !name.startsWith("_") && containingFile?.name?.startsWith("_") == false

internal val PhpClass.smartSuperClass: PhpClass?
    get() {
        val classes = superClasses

        // Several candidates occur when a parent name resolves to more than one class; the
        // resolver's filter picks one, and an empty filter result gives null.
        return when (classes.size) {
            0 -> null
            1 -> classes.first()
            else -> HelperCodeReferenceResolver.filterCandidates(classes).firstOrNull()
        }
    }


internal fun PhpClass.isExtends(baseClasses: Set<String>): Boolean {
    return findParentClass(baseClasses) != null
}

/**
 * The depth cap stops endless recursion on cyclic hierarchies; the first matching ancestor name
 * wins, e.g. C extends B extends A with set {A}: C's parent B misses, then B's parent A is
 * returned.
 */
internal fun PhpClass.findParentClass(possibleParentClasses: Set<String>, depth: Int = 10): String? {
    if (depth <= 0) return null

    superFQN?.let {
        if (it in possibleParentClasses) return it
    }

    return smartSuperClass?.findParentClass(possibleParentClasses, depth - 1)
}

internal fun PhpClass.isExtends(baseClassFqn: String): Boolean {
    // Slashes become backslashes and the name is normalised, so the text compares the same way as
    // `superFQN`.
    return isExtends(Fqn(baseClassFqn.replace('/', '\\').getNormalizedNamespace()))
}

internal fun PhpClass.isExtends(baseClassFqn: Fqn, depth: Int = 10): Boolean {
    if (depth <= 0) return false

    if (superFQN?.let(::Fqn) == baseClassFqn) {
        return true
    }

    return smartSuperClass?.isExtends(baseClassFqn, depth - 1) == true
}

internal fun PhpClass.isExtendsOrImplementsOrUse(baseClasses: Set<String>, depth: Int = 10): Boolean {
    if (depth <= 0) return false

    // Interfaces, traits and the parent are checked at each level before climbing, so a match on
    // any ancestor counts.
    if (implementedInterfaces.any { baseClasses.contains(it.fqn) }) return true
    if (traitNames.any { baseClasses.contains(it) }) return true
    if (baseClasses.contains(superFQN)) return true

    return smartSuperClass?.isExtendsOrImplementsOrUse(baseClasses, depth - 1) ?: false
}

internal fun PhpClass.containsTrait(traits: Set<String>, depth: Int = 10): Boolean {
    if (depth <= 0) return false

    if (traitNames.any { traits.contains(it) }) return true

    return smartSuperClass?.containsTrait(traits, depth - 1) ?: false
}


internal fun PhpClass.getImplementedInterfacesDeep(): Sequence<PhpClass> = sequence {
        val implementedList = linkedListOf<PhpClass>()
        // Every class the processor receives is kept, and returning true keeps the walk going; all
        // are collected at once on first iteration.
        PhpClassHierarchyUtils.processSupers(this@getImplementedInterfacesDeep, true, true) {
            implementedList.add(it)
            true
        }

        yieldAll(implementedList)
    }

internal fun PhpClass.getBaseClasses(): List<String> {
        val result = mutableListOf<String>()

        var phpClass = this

        // Up to 20 parent names, nearest first; a parent name is recorded even when it cannot be
        // resolved, which ends the loop.
        for (i in 0 until 20) {
            val baseClass = phpClass.superFQN ?: break
            result.add(baseClass)

            phpClass = phpClass.smartSuperClass ?: break
        }

        return result
    }

internal fun PsiElement.isNotInVendor(settings: LaravelIdeaSettings): Boolean {
    // Files with no in-project path count as in vendor.
    val inProjectPath = settings.getInProjectPath(containingFile)
        ?: return false

    return !inProjectPath.startsWith(settings.vendorPathDir)
}

internal fun PsiElement.isInVendor(settings: LaravelIdeaSettings): Boolean = !isNotInVendor(settings)

internal fun PhpClass.isHelperClass(): Boolean = containingFile?.name?.startsWith("_") ?: false

internal fun PhpClass.getFqnObject(): Fqn = Fqn(fqn)

internal fun PhpFile.processPhpClassesInFile(processor: (PhpClass) -> Boolean) {
    this.acceptChildren(object : PsiRecursiveElementWalkingVisitor() {
        override fun visitElement(element: PsiElement) {
            // A class's inner elements are not walked, and a false result from the processor stops
            // the whole walk.
            if (element is PhpClass) {
                if (!processor(element)) {
                    stopWalking()
                }

                return
            }

            super.visitElement(element)
        }
    })
}
