/*
 * Turns plugin PhpType values into plain PHP type strings for generated code. Internal "#" or "?"
 * signatures are resolved through PhpIndex.completeType, and generic-provider types become mixed.
 * getTypeStringRepresentation filters and normalises these strings into one union string.
 * getStringTypes splits that string on "|", and getTypesString joins types back for a parameter
 * declaration, with names passed through ClassCode.addFqn. Class FQNs are picked from a type's
 * non-primitive entries, and type lists round-trip through Base64 as a ", "-joined string.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.isMixed
import com.selvotec.plugin.common.isNull
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import java.util.Base64

/**
 * Prefix of types from a generic type provider; such entries become mixed instead of being
 * completed.
 */
private const val GENERIC_TYPE_PROVIDER_KEY = "#\u1890"

/** every internal type will be converted to normal php type */
fun PhpType.getConvertedTypes(project: Project, phpIndex: PhpIndex): List<String> {
  fun convert(type: String): List<String> {
    return when {
      type.startsWith(GENERIC_TYPE_PROVIDER_KEY) -> listOf("mixed")
      type.startsWith("#") || type.startsWith("?") -> {
        // Completes the whole receiver type, not just this entry, so each unresolved entry adds
        // the full completed list.
        val completeType = phpIndex.completeType(project, this, mutableSetOf())
        completeType.types.toList()
      }

      else -> listOf(type)
    }
  }

  return types.flatMap { convert(it) }
}

fun PhpType.getConvertedTypes(project: Project): List<String> {
  return getConvertedTypes(project, PhpIndex.getInstance(project))
}

fun Collection<String>.getTypeStringRepresentation(useMixed: Boolean = false): String {
  val newType = PhpType()
  val filteredTypes = flatMap { type ->
    type.split('&')
  }.filter {
    // Drops unresolved signatures, a bare "?" and dotted entries; the '&' split above turns
    // intersection parts into separate entries.
    return@filter !it.startsWith("#") && it != "?" && !it.contains('.')
  }.convertPrimitives().distinct()

  // never outranks every other type, and void is checked next, so either one replaces the whole
  // union.
  if (filteredTypes.any { type ->
      type.getFirstWord() == "never"
    }) {
    return "never"
  }
  if (filteredTypes.any { type ->
      type.getFirstWord() == "void"
    }) {
    return "void"
  }
  // don't add single `mixed` type
  if (filteredTypes.all { it.getFirstWord() == "mixed" }) {
    return if (useMixed) "mixed" else ""
  }
  filteredTypes.forEach(newType::add)

  // with a mixed source type, an empty, too wide or nullable result is simplified to mixed
  if (this.any { it.isMixed }) {
    if (newType.isEmpty() || newType.types.size > 2) {
      return if (useMixed) "mixed" else ""
    }
    if (newType.types.size == 2) {
      if (newType.types.any { it.isNull() }) {
        return if (useMixed) "mixed" else ""
      }
    }
  }

  return newType.toString()
}

fun Collection<String>.getStringTypes(useMixed: Boolean = false): List<String> =
  getTypeStringRepresentation(useMixed).split("|").filter { it.isNotEmpty() }

fun PhpType.getStringTypes(useMixed: Boolean = false): List<String> =
  types.getStringTypes(useMixed)

private fun Collection<String>.filterPrimitives(): List<String> = filter { !PhpType.isPrimitiveType(it) }

fun PhpType.getPossibleClassFqn(): String? {
  return filterPrimitives().types.firstOrNull { it.startsWith("\\") }
}

fun PhpType.getPossibleClassFqnList(): List<String> {
  return filterPrimitives().types.filter { it.startsWith("\\") }.distinct()
}

fun PhpType.getPossibleClassFqnListWithDeepTypeFetch(project: Project): Set<String> {
  val list = getPossibleClassFqnList()
  if (list.isNotEmpty()) return list.toSet()

  // Runs the costlier index completion only when the type's own entries yield no FQN.
  return getConvertedTypes(project).filterPrimitives().filter { it.startsWith("\\") }.toSet()
}

fun List<String>.convertPrimitives(): List<String> = map { convertPrimitives(it) }

private fun convertPrimitives(type: String): String {
  // A namespaced primitive, including an array of one, is reduced to its class-name part; class
  // names stay fully qualified.
  return if (PhpType.isPrimitiveType(type.getClassNameFromFqn().removeSuffix("[]"))) {
    type.getClassNameFromFqn()
  } else {
    type
  }
}

fun PhpType.encodeToBase64(): String? {
  val typeString = types.joinToString(", ")
  // The limit counts characters of the joined string; longer lists return null instead of an
  // encoding.
  if (typeString.length > 2048) return null

  return Base64.getEncoder().encodeToString(typeString.toByteArray(Charsets.UTF_8))
}

/** 根据 psi 参数获取调用类型 */
fun Parameter.getParameterTypes(): List<String>? {
  val declaredTypes = declaredType.getStringTypes()
  return when {
    declaredTypes.isNotEmpty() -> declaredTypes
    // The PHPDoc type is used only when the declared type gives no strings; null means neither
    // source has a type.
    docTag?.declaredType != null -> docTag?.declaredType!!.getStringTypes()
    else -> null
  }
}

fun Collection<String>.getTypesString(
  classCode: ClassCode,
  isVariadic: Boolean = false,
): String {
  // remove `[]` if function is variadic
  val filteredTypes = when {
    // A variadic's "..." already implies an array, so ["int[]", "array"] becomes "int ".
    isVariadic -> map { it.removeSuffix("[]") }.filter { it != "array" }
    else -> this
  }
  if (filteredTypes.isEmpty()) return ""

  // The trailing space lets the caller put the parameter name straight after the types.
  return filteredTypes.joinToString("|") { classCode.addFqn(it) } + " "
}

/**
 * Decodes a type list written by [encodeToBase64].
 */
fun String.decodePhpTypeFromBase64(): PhpType? = runCatching {
  // Splits on the same ", " separator that encodeToBase64 joins with; any decoding failure yields
  // null.
  PhpType.builder().also { phpType ->
    String(Base64.getDecoder().decode(this)).split(", ").forEach { type ->
      phpType.add(type)
    }
  }.build()
}.getOrNull()

fun PhpType.addAll(types: List<String>): PhpType {
  // Mutates and returns the receiver so calls can be chained.
  types.forEach { add(it) }
  return this
}
