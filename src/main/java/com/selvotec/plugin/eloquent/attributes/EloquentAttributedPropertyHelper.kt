/*
 * Finds or creates the PHP source that holds a class's list of string values and wraps it as an
 * AttributeBackedProperty. The source is either an array-valued field of the class or an attribute
 * on the class. Lookup tries the named field before any attribute. findOrCreate falls back to
 * creating a source when lookup finds none, and project settings decide whether it creates an
 * attribute or a field.
 */
package com.selvotec.plugin.eloquent.attributes

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpModifier
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.intentions.CodeEditUtil
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.LaravelCodeGenerationGlobalSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter

object EloquentAttributedPropertyHelper {
    /**
     * Accepts the first source found, with no extra condition.
     */
    fun find(phpClass: PhpClass, propertyName: String?, attributeFqn: Fqn?): AttributeBackedProperty? {
        return findMatching(phpClass, propertyName, attributeFqn) { true }
    }

    fun findMatching(
        phpClass: PhpClass,
        propertyName: String?,
        attributeFqn: Fqn?,
        predicate: (AttributeBackedProperty) -> Boolean,
    ): AttributeBackedProperty? {
        // A field with an array default wins at once, and the predicate is not applied to it. A
        // missing field, or one with a non-array default, falls through to the attributes.
        propertyName?.let { phpClass.findOwnFieldByName(it, false)?.defaultValue as? ArrayCreationExpression }
            ?.let { return AttributeBackedProperty.PropertyOrAttributeArrayValue(it, phpClass.project) }
        // Attributes with no arguments map to null and are skipped. The predicate then picks the
        // first remaining wrapper it accepts.
        attributeFqn?.let {
            phpClass.getAttributes(it.value)
                .mapNotNull { attribute -> toAttributeBackedProperty(attribute) }
                .firstOrNull(predicate)
        }?.let { return it }

        return null
    }

    fun findOrCreate(phpClass: PhpClass, propertyName: String?, attributeFqn: Fqn?): AttributeBackedProperty? {
        find(phpClass, propertyName, attributeFqn)?.let { return it }
        val project = phpClass.project
        val settings = LaravelIdeaSettings.getInstance(project)
        val useAttributes = LaravelCodeGenerationGlobalSettings.getInstance().newModel.useAttributes(settings)
        // An attribute is created only when attributes are enabled and an FQN is given. For
        // example, with attributes disabled and both names given, a field is created. With neither
        // name given, the result is null.
        return when {
            useAttributes && attributeFqn != null -> createAttributeArraySource(phpClass, attributeFqn)
            propertyName != null -> createPropertySource(phpClass, propertyName)
            else -> null
        }
    }

    private fun createPropertySource(
        phpClass: PhpClass,
        propertyName: String,
    ): AttributeBackedProperty? {
        // A protected field is created whose default is "[\n]", a multi-line array, so its wrapper
        // treats the array as multi-line.
        val field = PhpPsiElementFactory.createClassField(phpClass.project, PhpModifier.PROTECTED_IMPLEMENTED_DYNAMIC, propertyName, "[\n]", "")
        val property = CodeEditUtil.attachClassProperty(field, phpClass)
        val arrayCreation = PsiTreeUtil.findChildOfType(property, ArrayCreationExpression::class.java)
        return arrayCreation?.let { AttributeBackedProperty.PropertyOrAttributeArrayValue(it, phpClass.project) }
    }

    private fun createAttributeArraySource(
        phpClass: PhpClass,
        s: Fqn,
    ): AttributeBackedProperty? {
        // The name returned by UseClassInserter.insertFqn is the one written into the attribute
        // text.
        val shortName = UseClassInserter(phpClass).insertFqn(s)
        val attribute = PhpPsiElementFactory.createAttributesList(phpClass.project, "$shortName([])")
        val newline = PhpPsiElementFactory.createNewLine(phpClass.project)
        // The attribute list goes before the class's first child. A newline is added at the end of
        // that list, so the class declaration follows on its own line.
        val attachedAttributesList = phpClass.addBefore(attribute, phpClass.firstChild)
        newline?.let { attachedAttributesList.addAfter(newline, attachedAttributesList.lastChild) }
        // If no attribute or array is found inside the inserted list, the result is null, but the
        // inserted list stays in the class.
        val phpAttribute = PsiTreeUtil.findChildOfType(attachedAttributesList, PhpAttribute::class.java) ?: return null
        // The new array "[]" has no newline, so its wrapper treats the array as single-line.
        PsiTreeUtil.findChildOfType(phpAttribute, ArrayCreationExpression::class.java)?.let {
            return AttributeBackedProperty.PropertyOrAttributeArrayValue(
                it,
                phpClass.project,
            )
        }
        return null
    }

    private fun toAttributeBackedProperty(attribute: PhpAttribute): AttributeBackedProperty? {
        // Only the first argument decides the form. An array literal, as in #[X(['a'])], is
        // wrapped as an array. Any other first argument, as in #[X('a', 'b')], makes the whole
        // argument list the values. An attribute with no arguments gives null.
        val parameter = attribute.parameters.firstOrNull() ?: return null
        if (parameter is ArrayCreationExpression) {
            return AttributeBackedProperty.PropertyOrAttributeArrayValue(parameter, attribute.project)
        }

        return attribute.parameterList?.let { AttributeBackedProperty.VariadicAttributeValue(it, attribute.project) }
    }
}
