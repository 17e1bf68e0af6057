/*
 * Serializable holder for the command list that ProcessCommandsSettings persists.
 */
package com.selvotec.plugin.toolwindow.processes.settings

import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand

@FixedClass
class ProcessCommandsState {
    var commands: List<ProcessCommand> = emptyList()
}
