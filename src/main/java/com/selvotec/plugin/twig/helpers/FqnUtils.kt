/*
 * Cleans PHP type strings and pulls the element type out of typed collections. A string counts as
 * a typed collection if it contains "\Collection<" or ends with "[]", and the element type is read
 * from whichever form matches. The PhpType variants first expand the type through
 * getConvertedTypes for the project and then apply the string helpers to each entry. decollectIf
 * picks either the unwrapped type or the original.
 */
package com.selvotec.plugin.twig.helpers

import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getStringTypes
import com.selvotec.plugin.common.helpers.getTypeStringRepresentation
import com.selvotec.plugin.eloquent.EloquentSpecificClasses

/**
 * Keeps the list order and drops only entries that EloquentSpecificClasses.isHelperFqn flags.
 */
fun List<String>.withoutIdeaHelpers(): List<String> {
    return this.filter { fqn -> !EloquentSpecificClasses.isHelperFqn(fqn) }
}

fun PhpType.cleanedStringPresentation(): String {
    return this.getStringTypes(false).withoutIdeaHelpers().getTypeStringRepresentation()
}

fun String.isTypedCollection(): Boolean {
    return this.contains("\\Collection<") || this.endsWith("[]")
}

/**
 * Returns "" for strings in neither form; "\Foo[]" gives "\Foo", "\A\Collection<\B>" gives "\B",
 * and "\A\Collection<int, \B>" gives "\B".
 */
fun String.collectedType(): String {
    if (this.endsWith("[]")) {
        return this.substring(0, this.length - 2)
    } else if (this.contains("\\Collection<")) {
        // Gets the type inside the collection.
        val supposedType = this.substringAfter("\\Collection<").substringBefore(">")
        // With several type arguments, the last one is the element type.
        if (!supposedType.contains(",")) {
            return supposedType
        }
        // The part after the last comma may start with a space, so it is trimmed.
        return supposedType.substringAfterLast(",").trimStart().trimEnd()
    }
    return ""
}

fun PhpType.isTypedCollection(project: Project): Boolean {
    return this.getConvertedTypes(project).any { t -> t.isTypedCollection() }
}

fun PhpType.collectedType(project: Project): PhpType {
    val retType = PhpType()
    // Entries that are not collections add nothing, so the result can be an empty PhpType.
    this.getConvertedTypes(project).filter { it.isTypedCollection() }.forEach {
        retType.add(it.collectedType())
    }
    return retType
}

fun PhpType.decollectIf(should: Boolean, project: Project): PhpType {
    return if (should) {
        this.collectedType(project)
    } else {
        this
    }
}
