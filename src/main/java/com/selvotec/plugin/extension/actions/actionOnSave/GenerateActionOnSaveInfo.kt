/*
 * Describes the "Generate Laravel helper code" entry on the IDE's Actions on Save page. Its
 * checkbox state is stored under a fixed property key, it links to the helper code settings page,
 * and it warns when helper code generation is off in the personal settings. The companion's
 * isEnabled is what the save listener consults, combining the plugin switch, that personal
 * permission and the stored checkbox.
 */
package com.selvotec.plugin.extension.actions.actionOnSave

import com.intellij.codeInsight.actions.onSave.ActionOnSaveInfoBase
import com.intellij.ide.actionsOnSave.ActionOnSaveComment
import com.intellij.ide.actionsOnSave.ActionOnSaveContext
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.ui.components.ActionLink
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * The final false is the checkbox state used when nothing has been saved yet.
 */
class GenerateActionOnSaveInfo(context: ActionOnSaveContext) :
    ActionOnSaveInfoBase(
        context,
        "Generate Laravel helper code",
        SAVED_STATE_PROPERTY_NAME,
        false
    ) {

    private val settings = LaravelIdeaSettings.getInstance(project)

    /**
     * The link target is given as a class name string, so it must match the settings form's fully
     * qualified name.
     */
    override fun getActionLinks(): List<ActionLink> = mutableListOf(
        createGoToPageInSettingsLink(
            "Configure...",
            "com.selvotec.plugin.helperCodeGeneration.ui.HelperCodeSettingsForm"
        )
    )

    override fun getComment(): ActionOnSaveComment {
        // Only the comment changes here; the checkbox itself stays available while generation is
        // disallowed.
        if (!settings.personalSettings().helperCode.isHelperCodeAllowed) {
            return ActionOnSaveComment.warning("Helper code generation is disabled in settings")
        }

        return ActionOnSaveComment.info("This will generate Laravel helper code on each file save")
    }

    companion object {
        /**
         * The base class stores the checkbox under this key, and isEnabled reads it back.
         */
        private const val SAVED_STATE_PROPERTY_NAME =
            "com.selvotec.helper_generation.enabled_on_save"

        /**
         * All three conditions must hold. For example, a ticked checkbox still does nothing while
         * helper code is disallowed, and a never-saved checkbox counts as off.
         */
        fun isEnabled(project: Project): Boolean {
            val settings = LaravelIdeaSettings.getInstance(project)

            return settings.enabled()
                    && settings.personalSettings().helperCode.isHelperCodeAllowed
                    && PropertiesComponent
                .getInstance(project)
                .getBoolean(SAVED_STATE_PROPERTY_NAME, false)
        }
    }
}
