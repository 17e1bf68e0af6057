/*
 * Keeps the project's list of process commands and persists it through the IDE state mechanism
 * into a personal XML file. Each mutator builds a new list and assigns it, so a list previously
 * returned by getAll is not changed by later edits.
 */
package com.selvotec.plugin.toolwindow.processes.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand

@Service(Service.Level.PROJECT)
@State(name = "LaravelProcessCommands", storages = [Storage("laravel-idea-personal.xml")])
class ProcessCommandsSettings : PersistentStateComponent<ProcessCommandsState> {

    private var state = ProcessCommandsState()

    override fun getState(): ProcessCommandsState = state

    override fun loadState(state: ProcessCommandsState) {
        // Copies the loaded bean's properties into the existing state object instead of replacing
        // the reference.
        XmlSerializerUtil.copyBean(state, this.state)
    }

    fun getAll(): List<ProcessCommand> = state.commands

    fun add(command: ProcessCommand) {
        state.commands = state.commands + command
    }

    fun update(command: ProcessCommand) {
        // Replaces every entry whose id matches, and leaves the list unchanged if none matches.
        state.commands = state.commands.map { if (it.id == command.id) command else it }
    }

    fun removeById(id: String) {
        state.commands = state.commands.filterNot { it.id == id }
    }

    fun move(id: String, up: Boolean) {
        val list = state.commands.toMutableList()
        val index = list.indexOfFirst { it.id == id }
        if (index < 0) {
            return
        }
        // Moving index 0 up gives -1, and moving the last item down goes past the end; both leave
        // the order as it is.
        val target = if (up) index - 1 else index + 1
        if (target !in list.indices) {
            return
        }
        val item = list[index]
        list[index] = list[target]
        list[target] = item
        state.commands = list
    }
}
