/*
 * Dialog base class that restores its saved location and width before showing and saves them on
 * dispose, under the key "selvotec.dialogs." plus stringKey.
 */
package com.selvotec.plugin.common.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.lorlalin.plugin_pack.ui.DialogLocationAndWidthStorage

abstract class PositionAndWidthBasedDialog(project: Project, stringKey: String) : DialogWrapper(project) {
    private val locationStorage = DialogLocationAndWidthStorage(project, this, "selvotec.dialogs.$stringKey")

    public override fun beforeShowCallback() {
        // Restoring runs before the superclass callback, so the stored geometry is in place before
        // the dialog appears.
        locationStorage.restore()
        super.beforeShowCallback()
    }

    override fun dispose() {
        locationStorage.save()
        super.dispose()
    }
}
