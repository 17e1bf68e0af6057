package com.selvotec.plugin.eloquent.factory.states

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getAllStringIndexValues
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.psi.visitors.RecursiveFilteringWalkingVisitor
import com.lorlalin.plugin_pack.linkedListOf

object EloquentFactoryStates {
    /**
     * Keyed by model FQN. Each file contributes the set of state names it declares for that model.
     */
    val STATES_INDEX_KEY = ID.create<String, Set<String>>("selvotec.factory_states")

    /**
     * Flattening merges the per-file sets, so a state declared in several files appears once per
     * file.
     */
    fun getModelStates(project: Project, modelFqn: String): List<String> = project.getAllStringIndexValues(STATES_INDEX_KEY, modelFqn).flatten()

    /**
     * Walks every PHP file the states index lists for the model and collects
     * the declarations of the given state.
     */
    fun getStateDeclarations(project: Project, modelFqn: String, stateName: String): List<PsiElement> =
        FileBasedIndex.getInstance().getContainingFiles(STATES_INDEX_KEY, modelFqn, GlobalSearchScope.allScope(project))
            .mapNotNull { PsiManager.getInstance(project).findFile(it) as? PhpFile }
            .flatMap { file -> findAllFactoryStates(file).entries.mapNotNull { it.value[stateName] } }

    /**
     * Returns a map indexed by model FQN and having a map of state name => MethodReference
     * So you can quickly go through all states of the model
     *
     * This allows to collect states that relate to different models in one file
     */
    fun findAllFactoryStates(phpFile: PhpFile): Map<String, Map<String, PsiElement>> {
        val result = linkedListOf<Triple<String, String, MethodReference>>()
        phpFile.acceptChildren(RecursiveFilteringWalkingVisitor(MethodReference::class.java) { fragment: MethodReference ->
            if (fragment.name != "state" || fragment.parameters.size < 3) return@RecursiveFilteringWalkingVisitor
            // Calls whose model or state name is not a static string are skipped.
            val modelFqn = fragment.parameters[0].getStaticStringValue()?.getNormalizedNamespace() ?: return@RecursiveFilteringWalkingVisitor
            val name = fragment.parameters[1].getStaticStringValue() ?: return@RecursiveFilteringWalkingVisitor
            result.add(Triple(modelFqn, name, fragment))
        })

        // If one file declares the same state for a model twice, the later call wins.
        return result.groupBy { it.first }.mapValues { map -> map.value.associate { it.second to it.third } }
    }
}
