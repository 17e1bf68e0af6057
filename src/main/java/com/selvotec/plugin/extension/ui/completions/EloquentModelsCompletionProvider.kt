/*
 * Offers completions for a text field, listing model classes found in the project. The constructor
 * starts a background task that builds a map from model class to its info. Until that task
 * finishes, the map is empty, so getInfo returns null and no completions appear.
 */
package com.selvotec.plugin.extension.ui.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.threading.runInBackgroundSmart
import com.selvotec.plugin.eloquent.EloquentInfo
import icons.LaravelIcons

class EloquentModelsCompletionProvider(project: Project) : TextFieldCompletionProvider() {
    private var map: Map<Fqn, EloquentInfo> = mapOf()

    init {
        runInBackgroundSmart(project, "Updating PHP classes completions") {
            // If two entries share a model class, associateBy keeps the last one.
            map = EloquentInfo.getAllFromProject(project).associateBy { it.modelClass }
        }
    }

    fun getInfo(fqn : Fqn): EloquentInfo? = map[fqn]

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        // Every known model is offered, regardless of the text, offset or prefix.
        result.addAllElements(map.values.map { SimpleLookup(it.modelClass.presentableFqn, LaravelIcons.phpClass) })
    }
}
