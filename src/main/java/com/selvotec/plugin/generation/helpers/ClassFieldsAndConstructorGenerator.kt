/*
 * Builds PHP source text for a class's properties and its constructor from a list of named, typed
 * parameters. When codeGeneration enables constructor property promotion, fieldsCode is empty and
 * each constructor parameter carries the visibility modifier and, where allowed, readonly.
 * Otherwise each parameter becomes a separate property declaration, and the constructor assigns
 * each one from its argument. PhpDoc blocks are added depending on codeGeneration flags and on
 * each type's needsPhpDoc.
 */
package com.selvotec.plugin.generation.helpers

import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.lorlalin.plugin_pack.strings.addIfNotEmpty

class ClassFieldsAndConstructorGenerator (
    private val codeGeneration: LaravelCodeGeneration,
    private val parameters: List<Parameter>,
    private val fieldsModifier: String = "public",
    private val constructorParametersDelimiter: String = "\n",
    private val useReadOnly: Boolean = true,
    addCursorMark: Boolean = false
){
    /**
     * When addCursorMark is set, "//" is appended right after the constructor's closing
     * parenthesis in both constructor forms; otherwise nothing is added.
     */
    private val cursorMark = if (addCursorMark)"//" else ""
    class Parameter(val name: String, val type: VariableType)

    /**
     * Under promotion fieldsCode is empty, so the result is only the constructor.
     */
    val code get() = fieldsCode + constructorCode

    val fieldsCode: String get() {
        if(codeGeneration.useConstructorPropertyPromotion())
            return ""

        return parameters.joinToString("\n"){ getPropertyCode(it) }
    }

    val constructorCode: String get() {
        // The docblock is always added when addPhpDocs is set; otherwise it is added only under
        // promotion when some parameter type needs PhpDoc, because promoted parameters get no
        // separate @var block.
        val constructorPhpDoc = if (codeGeneration.addPhpDocs) getConstructorPhpDoc()
        else (if (codeGeneration.useConstructorPropertyPromotion() && parameters.any { it.type.needsPhpDoc() }) getConstructorPhpDoc() else "")


        return constructorPhpDoc + (if (codeGeneration.useConstructorPropertyPromotion())
            getConstructorPropertyPromotionCode()
        else getStandardConstructorCode()
                )
    }

    private fun getConstructorPhpDoc(): String {
        return "/**\n" + parameters.joinToString("\n") {
            "     * @param ${it.type.getPhpDocString().addIfNotEmpty(" ")}$${it.name}"
        } + "*/"
    }

    private fun getStandardConstructorCode(): String {
        val parameterString = parameters.joinToString(", ") { getConstructorFieldCode(it) }

        return """
            public function __construct($parameterString)$cursorMark
            {
        ${parameters.joinToString("\n"){"        \$this->${it.name} = $${it.name};"}}
            }
        """
    }




    private fun getConstructorPropertyPromotionCode(): String {
        // The separator is a comma plus the delimiter, so the default "\n" puts each promoted
        // parameter on its own line, e.g. "public $a,\npublic $b".
        val parametersString = parameters.joinToString(","+constructorParametersDelimiter) {
            this.fieldsModifier + " " + getConstructorPropertyCode(it, this.codeGeneration)
        }

        return """
            public function __construct(${constructorParametersDelimiter}$parametersString${constructorParametersDelimiter})$cursorMark
        {
        }
        """
    }

    private fun getPropertyCode(parameter: Parameter): String {
        var result = "\n"
        // Each property starts with "\n", so joining with "\n" leaves a blank line between
        // properties.
        if(codeGeneration.addPhpDocs || parameter.type.needsPhpDoc()) {
            result += ("   /**\n     * @var ${parameter.type.getPhpDocString()}\n     */")
        }


        return result + "    ${this.fieldsModifier} ${parameter.type.getFieldTypeString(this.codeGeneration)}$${parameter.name};"
    }
    private fun getConstructorFieldCode(parameter: Parameter): String {
        return parameter.type.getTypeHintString(this.codeGeneration) + " $" + parameter.name
    }

    private fun getConstructorPropertyCode(parameter: Parameter, codeGeneration: LaravelCodeGeneration): String {
        // readonly is emitted only when both this generator's useReadOnly and codeGeneration allow
        // it.
        val prefix = if(useReadOnly && codeGeneration.useReadOnlyProperties()) "readonly " else ""

        return prefix + if (codeGeneration.generateClassPropertyTypes())
            "${parameter.type.getFieldTypeString(codeGeneration)} $${parameter.name}"
        else "$${parameter.name}"
    }


}
