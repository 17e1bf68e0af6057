/*
 * Records calls made directly on the base Eloquent model class under the key prefix plus "1",
 * except those in test or seeder directories. It also overrides the default search scope to cover
 * project files only.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectScope
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class ModelUnguardMethod(prefix: String) : CustomMethod(prefix) {
    fun process(
        methodReference: MethodReference,
        calls: MutableList<Pair<String, PsiElement>>
    ) {
        val className = methodReference.classReference as? ClassReference
        if (className?.fqn != EloquentSpecificClasses.eloquentModelClass.value) {
            return
        }
        // Calls in files that have no in-project path are ignored.
        val relativePath = LaravelIdeaSettings.getInstance(methodReference.project)
            .getInProjectPath(methodReference.containingFile) ?: return

        // The leading slash and lowercasing let the folder checks match case-insensitively and at
        // the path start; for example, Tests/Unit/FooTest.php becomes /tests/unit/footest.php.
        val path = "/${relativePath.lowercase()}"

        if (path.contains("/tests/")) {
            return
        }

        if (path.contains("/seeders/")) {
            return
        }
        calls.add("$prefix${"1"}" to methodReference)
    }

    override fun getDefaultScope(project: Project): GlobalSearchScope {
        return ProjectScope.getProjectScope(project)
    }
}
