/*
 * Process handler for artisan runs expected to print little: it sets the output reader options for
 * such processes and decodes output with the project's default encoding.
 */
package com.selvotec.plugin.misc.console.run

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.encoding.EncodingProjectManager
import com.intellij.util.io.BaseOutputReader
import java.nio.charset.Charset

class MostlySilentProcessHandler(
    private val project: Project,
    commandLine: GeneralCommandLine,
): KillableColoredProcessHandler(commandLine) {
    override fun readerOptions(): BaseOutputReader.Options {
        return BaseOutputReader.Options.forMostlySilentProcess()
    }

    override fun getCharset(): Charset {
        // The charset comes from the project's encoding settings on each call.
        return EncodingProjectManager.getInstance(project).defaultCharset
    }
}
