/*
 * Finds Laravel console commands by scanning the PHP index for non-abstract subclasses of the base
 * Command class and building a ConsoleCommand for each. The signature comes from the default value
 * of the class's own signature or name field, or else from a Signature or AsCommand attribute.
 * Classes with no readable signature or no command name are dropped.
 */
package com.selvotec.plugin.misc.console.providers

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getParameterByIndexOrName
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.misc.console.models.ConsoleCommand
import com.selvotec.plugin.misc.console.models.ConsoleCommandSignature

class StandardLaravelConsoleCommandsProvider : ConsoleCommandsProvider {
    override fun getCommands(project: Project): List<ConsoleCommand> {
        return getAllCommandClasses(project)
                .mapNotNull { createFromClass(it) }
    }

    override fun createFromClass(phpClass: PhpClass): ConsoleCommand? {
        // The check is repeated here because createFromClass is public and may receive any class,
        // not only those from getAllCommandClasses.
        if (!phpClass.isExtends(commandClassFqn)) return null

        return phpClass.getSignatureString()
                ?.let { ConsoleCommand(phpClass, it.commandName ?: return null, it) }
    }

    private fun getAllCommandClasses(project: Project): List<PhpClass> {
        return PhpIndex.getInstance(project)
                .getAllSubPhpClasses(commandClassFqn)
                .filter { !it.isAbstract }
    }

    companion object {
        const val commandClassFqn = "\\Illuminate\\Console\\Command"

        private fun PhpClass.getSignatureString(): ConsoleCommandSignature? {
            try {
                return ConsoleCommandSignature(
                    ownFields
                        .firstOrNull { it.name == "signature" || it.name == "name" }
                        ?.defaultValue
                        ?.getStringValue()
                        ?.value
                        ?: getConsoleCommandNameFromAttribute()
                        ?: return null
                )
            } catch (e: Throwable) {
                return null
            }
        }

        private fun PhpClass.getConsoleCommandNameFromAttribute(): String? {
            for (attr in attributes) {
                val argument = when (attr.fqn) {
                    "\\Illuminate\\Console\\Attributes\\Signature" -> attr.parameters.firstOrNull()
                    "\\Symfony\\Component\\Console\\Attribute\\AsCommand" -> (attr as
                                    ParameterListOwner).getParameterByIndexOrName(
                        0, "name"
                    )

                    else -> continue
                }
                // The first recognised attribute with a static string value wins, and its quotes
                // are stripped before it becomes the signature.
                argument?.getStaticStringValue()?.let {
                    return StringUtil.unquoteString(it)
                }
            }

            return null
        }
    }
}
