/*
 * Finds the JSON resource classes tied to an Eloquent model. findResourceClass first looks for
 * resources that declare the model explicitly, by scanning every JsonResource subclass through
 * getAllResources. Only when none match does it fall back to class names derived from the model's
 * namespace under Http\Resources. Each match becomes a JsonResource pairing the resource class
 * with its model and a collection flag. No state is kept between calls, so every lookup queries
 * the given PhpIndex afresh.
 */
package com.selvotec.plugin.eloquent.relatedClasses

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.findParentClass
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.phpDocSeeClasses
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.getAllAfter
import com.lorlalin.plugin_pack.strings.getAllBefore

object EloquentJsonResource {
    /**
     * One resource-to-model pairing; a resource that names several models appears once per model.
     */
    class JsonResource(
        val phpClass: PhpClass,
        val modelFqn: Fqn,
        val isCollection: Boolean
    )

    fun findResourceClass(phpIndex: PhpIndex, modelFqn: String): List<JsonResource> {
        /**
         * Models outside a \Models\ namespace return empty at once, even if some resource declares
         * them explicitly, because this check runs before the scan.
         */
        val baseFqn = getBaseFqn(modelFqn) ?: return listOf()

        /**
         * Matching compares raw strings, so modelFqn must be spelled exactly like the declared Fqn
         * value.
         */
        val resources = getAllResources(phpIndex).filter { it.modelFqn.value == modelFqn }
        if (resources.isNotEmpty()) return resources

        /**
         * Fallback order is base plus Resource, then the base name itself, then base plus
         * Collection. The first class found wins, and only the Collection form is flagged as a
         * collection.
         */
        phpIndex.getClassByFQNFiltered(baseFqn + "Resource")?.also {
            return listOf(JsonResource(it, modelFqn.toFqn(), false))
        }
        phpIndex.getClassByFQNFiltered(baseFqn)?.also {
            return listOf(JsonResource(it, modelFqn.toFqn(), false))
        }
        phpIndex.getClassByFQNFiltered(baseFqn + "Collection")?.also {
            return listOf(JsonResource(it, modelFqn.toFqn(), true))
        }

        return listOf()
    }

    fun getAllResources(phpIndex: PhpIndex): List<JsonResource> {
        val parents = setOf(FrameworkClasses.jsonResource.value, FrameworkClasses.jsonResourceCollection.value)
        val result = mutableListOf<JsonResource>()

        // Scans subclasses of JsonResource; a class with none of the three model sources below is
        // skipped by the continue.
        for (jsonResourceClass in phpIndex.getAllSubPhpClasses(FrameworkClasses.jsonResource)) {
            // Model classes come from @mixin, then @see, then the #[Collects] attribute
            val modelClasses =
                jsonResourceClass.mixinNames.map { it.toFqn() }.nullize()
                    ?: jsonResourceClass.phpDocSeeClasses.nullize()
                    ?: jsonResourceClass.attributes
                        .find { it.fqn == "\\Illuminate\\Http\\Resources\\Attributes\\Collects" }
                        ?.getParameter(0)
                        ?.getStringValue()
                        ?.value
                        ?.nullize()
                        ?.let { listOf(it.toFqn()) }
                    ?: continue
            // Both framework bases are searched so that a collection subclass is told apart from a
            // plain resource; isCollection is true only when the collection base is the one found.
            val isCollection = jsonResourceClass.findParentClass(parents) == FrameworkClasses.jsonResourceCollection.value

            for (modelClass in modelClasses) {
                result.add(JsonResource(jsonResourceClass, modelClass, isCollection))
            }
        }

        return result
    }

    /**
     * For \App\Models\Admin\User, the part before \Models\ (\App) and the part after it
     * (Admin\User) are each normalized and then joined around \Http\Resources. This mirrors nested
     * model folders under the resources namespace.
     */
    private fun getBaseFqn(modelFqn: String): String? {
        if (!modelFqn.contains("\\Models\\")) return null

        val baseNamespace = modelFqn.getAllBefore("\\Models\\").getNormalizedNamespace()
        val path = modelFqn.getAllAfter("\\Models\\").getNormalizedNamespace()

        return baseNamespace + "\\Http\\Resources" + path
    }
}
