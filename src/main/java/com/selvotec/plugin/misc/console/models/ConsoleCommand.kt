/*
 * Models one PHP console command found in a PhpClass, with its name and a parsed signature. Its
 * argument and option lists merge two sources: entries parsed from the signature and entries read
 * from the array literals returned by the class's getArguments and getOptions methods. The
 * companion finds the class around a PSI element and passes it to ConsoleCommands to build the
 * command. The run method saves open documents before handing the command to the run dialog.
 */
package com.selvotec.plugin.misc.console.models

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getRecursiveFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.integrations.terminal.ui.RunConsoleCommandDialog
import com.selvotec.plugin.misc.console.ConsoleCommands

class ConsoleCommand(
    val phpClass: PhpClass,
    val name: String,
    private val signature: ConsoleCommandSignature,
) {
    /**
     * Recomputed on every access, so PSI edits show up; signature entries come first, then those
     * from getArguments.
     */
    val arguments: List<ConsoleCommandArgument>
        get() = signature.getArguments() + getStringArrayArgumentsFromMethod()

    val options: List<ConsoleCommandOption>
        get() = signature.getOptions() + getStringArrayOptionsFromMethod()

    fun run() {
        // Writes unsaved editor changes to disk first, so the files match the editor before the
        // dialog opens.
        FileDocumentManager.getInstance().saveAllDocuments()

        val project = phpClass.project
        RunConsoleCommandDialog.run(project, this)
    }

    override fun toString(): String {
        return this.name
    }

    private fun getStringArrayArgumentsFromMethod(): List<ConsoleCommandArgument> {
        // Returns empty when the class has no getArguments method or no returned array is found.
        // Only array-literal entries are kept, and those that createFromArray rejects are dropped.
        val methodArguments = this.phpClass.findMethodByName("getArguments") ?: return emptyList()
        val returningArray = methodArguments.getRecursiveFirstReturningArrayExpression()
            ?: return emptyList()

        return returningArray.getValues()
            .filterIsInstance<ArrayCreationExpression>()
            .mapNotNull { ConsoleCommandArgument.createFromArray(it) }
    }

    private fun getStringArrayOptionsFromMethod(): List<ConsoleCommandOption> {
        val methodArguments = this.phpClass.findMethodByName("getOptions") ?: return emptyList()
        val returningArray = methodArguments.getRecursiveFirstReturningArrayExpression()
            ?: return emptyList()

        return returningArray.getValues()
            .filterIsInstance<ArrayCreationExpression>()
            .mapNotNull { ConsoleCommandOption.createFromArray(it) }
    }

    companion object {
        fun findCurrentClassConsoleCommand(element: PsiElement): ConsoleCommand? {
            // Null when the element is not inside a class; otherwise the result of
            // createCommandFromClass is returned as is.
            val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java) ?: return null
            return ConsoleCommands.createCommandFromClass(phpClass)
        }
    }
}
