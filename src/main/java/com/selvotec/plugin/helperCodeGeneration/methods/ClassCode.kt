/*
 * Collects the pieces of one PHP class and renders them as source lines. These pieces are doc
 * lines, attributes, traits, fields and methods. The constructor registers the class with its
 * namespace. Each ClassCodePart adds itself to `parts` when it is built, and its `addCode` runs at
 * the start of `getCode`, so parts must exist before rendering. Rendering emits the docblock, then
 * the attributes, then the header with modifiers and parent string, then traits, fields and
 * methods indented by four spaces. Names pass through `addFqn`, which either imports them or only
 * shortens them.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.lorlalin.plugin_pack.linkedListOf

class ClassCode(
    val namespace: NamespaceCode,
    val name: String,
    private var parentClass: ParentClassCode = ParentClassCode.EMPTY,
    private val shortenFqnByUse: Boolean = true
) {
    val phpDocCode: MutableList<String> = linkedListOf<String>()
    val attributesCode: MutableList<String> = linkedListOf<String>()
    val parts: MutableList<ClassCodePart> = linkedListOf<ClassCodePart>()
    val methods: MutableList<List<String>> = linkedListOf<List<String>>()
    val fields: MutableList<List<String>> = linkedListOf<List<String>>()
    val traits = mutableSetOf<String>()

    init {
        namespace.addClass(this)
    }

    fun getCode(codeGeneration: LaravelCodeGeneration): Collection<String> {
        val result = mutableListOf<String>()

        // Parts fill the lists below, so they must run before any section is read.
        parts.forEach { it.addCode() }

        result.addAll(getBeforeCode())

        val innerCode = getInnerCode(codeGeneration)

        // With nothing inside, the header closes at once, for example "final class Foo {}".
        // Otherwise the opening brace is followed by the indented body and a closing brace.
        result.add(
            getClassModifiers() + "class $name${parentClass.getParentString(this)}" + if (innerCode.isEmpty()) {
                " {}"
            } else {
                " {"
            }
        )

        if (innerCode.isNotEmpty()) {
            result.addAll(innerCode.map { "    $it" })
            result.add("}")
        }

        return result
    }

    private fun getBeforeCode(): Collection<String> {
        val result = mutableListOf<String>()

        if (phpDocCode.isNotEmpty()) {
            result.add("/**")
            result.addAll(phpDocCode.map { " * $it" })
            result.add(" */")
        }

        result.addAll(attributesCode)

        return result
    }

    private fun getInnerCode(codeGeneration: LaravelCodeGeneration): Collection<String> {
        // Traits ["use A;", ""] and one field ["public $x;", ""] flatten to four lines, and then
        // the trailing blank line is dropped.
        val inner = listOf(getTraitsCode(codeGeneration), getFieldsCode(), getMethodsCode()).flatten()

        // Each section ends with a blank separator line; the last one is not needed
        return if (inner.isNotEmpty()) inner.dropLast(1) else inner
    }

    private fun getTraitsCode(codeGeneration: LaravelCodeGeneration): Collection<String> {
        if (traits.isEmpty()) return listOf()

        // Traits are sorted for stable output. Either each trait gets its own use line, or all
        // share one: {B, A} gives "use A, B;". In both cases a blank separator follows.
        return if (codeGeneration.eachTraitInOwnUse) {
            traits.sorted().map { "use ${addFqn(it)};" } + ""
        } else {
            listOf("use ${traits.sorted().joinToString(", ") { addFqn(it) }};", "")
        }
    }

    private fun getFieldsCode(): Collection<String> {
        // Every field block and method block is followed by a blank separator line.
        return fields.flatMap { it + "" }
    }

    private fun getMethodsCode(): Collection<String> {
        return methods.flatMap { it + "" }
    }

    fun addInterface(fqn: Fqn) {
        this.parentClass = this.parentClass.addInterface(fqn)
    }

    private val existingMethods = mutableSetOf<String>()
    private val existingProperties = mutableSetOf<String>()

    private var classModifierFinal = false
    private var classModifierReadonly = false

    fun setClassFinal() {
        classModifierFinal = true
    }

    fun setClassReadonly() {
        classModifierReadonly = true
    }

    private fun getClassModifiers(): String {
        val result = mutableListOf<String>()

        if (classModifierFinal) {
            // Each modifier carries its own trailing space, so both together give "final readonly
            // class".
            result.add("final ")
        }

        if (classModifierReadonly) {
            result.add("readonly ")
        }

        return result.joinToString("")
    }

    /**
     * When shortenFqnByUse is set, the namespace adds a use import for the name. Otherwise the
     * namespace shortens it without importing.
     */
    fun addFqn(fqn: String): String {
        return if (shortenFqnByUse) {
            namespace.addFqn(fqn)
        } else {
            namespace.shortenFqn(fqn)
        }
    }

    fun addFqn(fqn: Fqn): String {
        return addFqn(fqn.value)
    }

    /**
     * Only checks the name. Callers must call methodAdded afterwards, or duplicates pass.
     */
    fun canAddMethod(name: String): Boolean {
        return !existingMethods.contains(name)
    }

    fun methodAdded(name: String) {
        existingMethods.add(name)
    }

    /**
     * Unlike methods, the check and the recording happen in one call, so a second call with the
     * same name returns false.
     */
    fun canAddProperty(name: String): Boolean {
        if (existingProperties.contains(name)) return false
        existingProperties.add(name)
        return true
    }
}
