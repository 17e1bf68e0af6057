/*
 * Turns a PHP class property, looked up by this object's `name`, into Eloquent relation
 * descriptions. The property's default must be an array literal whose string keys become relation
 * names. Each value is either a class-name string or an array whose first value is the class name
 * and whose "key" entry gives the local field. The relation class is picked from `name` under the
 * Eloquent Relations namespace, and `isMany` is copied onto every result.
 */
package com.selvotec.plugin.packages

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getFirstValue
import com.selvotec.plugin.common.helpers.getStringKeyValues
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentModelRelation
import com.lorlalin.plugin_pack.strings.capitalize

internal class RelationField(val name: String, val isMany: Boolean) {
    fun processClass(phpClass: PhpClass): List<EloquentModelRelation> {
        val field = phpClass.findFieldByName(name, false) ?: return emptyList()
        val arrayCreation = (field.defaultValue as? ArrayCreationExpression) ?: return emptyList()
        return arrayCreation.hashElements.mapNotNull { entry ->
            val keyValue = entry.key?.getStaticStringValue() ?: return@mapNotNull null
            val psiValue = entry.value ?: return@mapNotNull null
            val (relationClass, localField) = getRelationModelFqnAndLocalField(psiValue) ?: return@mapNotNull null
            // Slash-separated names are accepted, so "App/Models/User" becomes "App\Models\User"
            // before normalization.
            val className = Fqn(relationClass.replace('/', '\\').getNormalizedNamespace())
            EloquentModelRelation(
                name = keyValue,
                relatedModelClass = className,
                isMany = isMany,
                relationClassFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\" + name.capitalize()),
                localFieldName = localField
            )
        }
    }

    /**
     * Returns null when no static class name can be read, which makes the caller drop that entry.
     * The local field is null for the plain string form.
     */
    private fun getRelationModelFqnAndLocalField(psiElement: PsiElement): Pair<String, String?>? {
        if (psiElement is ArrayCreationExpression) {
            val className = psiElement.getFirstValue()?.getStaticStringValue() ?: return null
            return Pair(className, psiElement.getStringKeyValues()["key"])
        }

        return Pair(psiElement.getStaticStringValue() ?: return null, null)
    }
}
