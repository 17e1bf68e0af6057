/*
 * Indexes the project's Eloquent model infos twice, by relation field name and by guessed table
 * name, with each key mapping to its model classes ranked by where the real class lives. create
 * builds both maps at once. createAsync returns an empty instance and later overwrites its two
 * volatile maps, one after the other, from a background create.
 */
package com.selvotec.plugin.generation.newModel.ui.fields

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.isInVendor
import com.selvotec.plugin.common.threading.runInBackgroundSmart
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class ExistingModelsMeta private constructor(
    @Volatile var fieldsToModels: Map<String, List<Fqn>>,
    @Volatile var tablesToModels: Map<String, List<Fqn>>
) {
    companion object {
        fun create(settings: LaravelIdeaSettings): ExistingModelsMeta {
            val eloquentInfos = EloquentInfo.getAllFromProject(settings.project)
            // Project models first, vendor models next, unresolved classes last
            val realClassesSelector = { info: EloquentInfo ->
                when (info.realModelClass?.isInVendor(settings)) {
                    true -> 1
                    false -> 0
                    null -> 2
                }
            }

            // groupBy only makes keys that have at least one info, so no list in either map is
            // empty.
            val fieldsToModels = eloquentInfos
                .groupBy { it.relationFieldName }
                .mapValues { (_, infos) -> infos.sortedBy(realClassesSelector).map { it.modelClass } }
                .toMap()

            val tablesToModels = eloquentInfos
                .groupBy { it.guessTableName(settings).value }
                .mapValues { (_, infos) -> infos.sortedBy(realClassesSelector).map { it.modelClass } }
                .toMap()

            return ExistingModelsMeta(fieldsToModels, tablesToModels)
        }

        // Returns an empty instance that is filled in once the background loading finishes
        fun createAsync(settings: LaravelIdeaSettings): ExistingModelsMeta {
            val result = ExistingModelsMeta(emptyMap(), emptyMap())
            runInBackgroundSmart(settings, "Loading existing models") {
                val newMeta = create(settings)
                result.fieldsToModels = newMeta.fieldsToModels
                result.tablesToModels = newMeta.tablesToModels
            }
            return result
        }
    }
}
