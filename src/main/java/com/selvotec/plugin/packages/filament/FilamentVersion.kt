/*
 * Maps an integer Filament version onto the PHP class names, method names and code fragments that
 * generated and analysed code must use. Every choice compares the value against the thresholds 300
 * and 400. For example, 350 takes the middle branch: Forms\Form for forms, Tables\Table for tables
 * and Actions\X for page actions, but still Tables\Actions\X for table actions. The value class
 * wraps a single Int with no other state, and toString formats it through getVersionString.
 */
package com.selvotec.plugin.packages.filament

import com.selvotec.plugin.common.composer.getVersionString
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassField

@JvmInline
value class FilamentVersion(private val version: Int) {
    /**
     * At 400 and above forms are typed as the Schema class, in step with formAsSchema; 250 gives
     * \Filament\Resources\Form.
     */
    fun formFqn(): String = when {
        version >= 400 -> schemaFqn()
        version >= 300 -> "\\Filament\\Forms\\Form"
        else -> "\\Filament\\Resources\\Form"
    }

    fun formAsSchema(): Boolean = version >= 400

    fun tableFqn(): String = when {
        version >= 300 -> "\\Filament\\Tables\\Table"
        else -> "\\Filament\\Resources\\Table"
    }

    fun pageCreateActionFqn(): String = pageActionFqn("CreateAction")
    fun pageDeleteActionFqn(): String = pageActionFqn("DeleteAction")
    fun pageForceDeleteActionFqn(): String = pageActionFqn("ForceDeleteAction")
    fun pageRestoreActionFqn(): String = pageActionFqn("RestoreAction")

    fun schemaFqn(): String = "\\Filament\\Schemas\\Schema"

    /**
     * Page actions change namespace at 300, so pageActionFqn("CreateAction") at 250 yields
     * \Filament\Pages\Actions\CreateAction.
     */
    private fun pageActionFqn(name: String): String =
        if (version >= 300) "\\Filament\\Actions\\$name" else "\\Filament\\Pages\\Actions\\$name"

    fun getTableActionFqn(className: String): String = when {
        version >= 400 -> "\\Filament\\Actions\\$className"
        else -> "\\Filament\\Tables\\Actions\\$className"
    }

    fun staticFormAndTableFunctionsForRelationManagers(): Boolean = version < 300

    fun useBulkActionGroup(): Boolean = version >= 300

    fun pageActionsMethodName(): String = when {
        version >= 300 -> "getHeaderActions"
        else -> "getActions"
    }

    val recordActionsMethodName: String
        get() = when {
            version >= 400 -> "recordActions"
            else -> "actions"
        }

    val bulkActionsMethodName: String
        get() = when {
            version >= 400 -> "toolbarActions"
            else -> "bulkActions"
        }

    val textComponentFqn: String get() = when {
        version >= 400 -> "\\Filament\\Infolists\\Components\\TextEntry"
        else -> "\\Filament\\Forms\\Components\\Placeholder"
    }

    val textComponentMethodName: String get() = when {
        version >= 400 -> "state"
        else -> "content"
    }

    /**
     * Below 400 this builds a closure for the method named by textComponentMethodName, so field
     * created_at on Post gives ->content(fn (?Post $record): string =>
     * $record?->created_at?->diffForHumans() ?? '-'). At 400 and above both arguments are ignored.
     */
    fun getDateTextEntryCall(fieldName: String, modelClassName: String): String =
        if (version >= 400) {
            "->dateTime()"
        } else {
            "->$textComponentMethodName(fn (?$modelClassName \$record): string => \$record?->$fieldName?->diffForHumans() ?? '-')"
        }

    /**
     * Each pair of flags is complementary around 300, so exactly one placement is chosen for any
     * version.
     */
    fun setRelationManagerTitleAttributeAsField(): Boolean = version < 300
    fun setRelationManagerTitleAttributeInTheTable(): Boolean = version >= 300

    fun setRelationManagerSoftDeletesAsTableQueryMethod(): Boolean = version < 300
    fun setRelationManagerSoftDeletesAsTableCall(): Boolean = version >= 300

    /**
     * Builds a navigationIcon field on resourceClassCode. At 400 and above it is typed
     * string|BackedEnum|null with a Heroicon enum case as default, using the names returned by
     * addFqn. Otherwise it is a nullable string holding the icon name, quoted as settings dictate.
     */
    fun createResourceIconField(
        resourceClassCode: ClassCode,
        settings: LaravelIdeaSettings,
    ) {
        if (version >= 400) {
            ClassField(
                resourceClassCode,
                "navigationIcon",
                "protected static string|" + resourceClassCode.addFqn("\\BackedEnum") + "|null",
                resourceClassCode.addFqn("\\Filament\\Support\\Icons\\Heroicon") + "::OutlinedRectangleStack",
            )
        } else {
            ClassField(
                resourceClassCode,
                "navigationIcon",
                "protected static ?string",
                settings.codeGeneration.quote("heroicon-o-rectangle-stack"),
            )
        }
    }

    fun hasResourceNamespaces(): Boolean = version >= 400

    fun hasResourceInfolists(): Boolean = version >= 400

    override fun toString(): String =
        getVersionString(version)
}
