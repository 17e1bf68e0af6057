/*
 * Contract for finding the console commands of a project and for turning a single PHP class into a
 * command, or null.
 */
package com.selvotec.plugin.misc.console.providers

import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.misc.console.models.ConsoleCommand

interface ConsoleCommandsProvider {
    fun getCommands(project: Project): List<ConsoleCommand>

    fun createFromClass(phpClass: PhpClass): ConsoleCommand?
}
