/*
 * Keeps a text field filled with a console command signature guessed from the class name typed
 * into the name field. A background task collects the in-project commands that live under the
 * configured command namespace. It then replaces commandNameGuess with one built from their
 * relative class names and command names. Until that task finishes, guesses come from an empty
 * list.
 */
package com.selvotec.plugin.generation.fieldProviders.consoleCommand

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.threading.runInBackgroundSmart
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.nameFields.NameField
import com.selvotec.plugin.misc.console.ConsoleCommands
import javax.swing.JComponent
import javax.swing.JTextField

class ConsoleCommandSignatureFieldProvider(settings: LaravelIdeaSettings) : FieldProvider {
    /**
     * Last text this provider wrote into the field. It is null until the first guess, so the first
     * name change always fills the field.
     */
    private var lastValue: String? = null
    private val field by lazy { JTextField("") }
    private var commandNameGuess: CommandNameGuess

    init {
        commandNameGuess = CommandNameGuess(listOf())

        runInBackgroundSmart(settings, "Calculating command's signature fields...") {
            val codeGenerationSettings = settings.getCodeGenerationSettings("createConsoleCommand")
            // Falls back to "Console\\Commands" when no root path namespace is configured for
            // command generation.
            val baseNamespace = codeGenerationSettings?.rootPath?.namespace?.get(settings) ?: "Console\\Commands"
            val oldNames = ConsoleCommands
                .getCommands(settings)
                .filter {it.inProject}
                .map {(it.classFqn.value to it.name)}
                .filter {it.first.contains(baseNamespace)}
                .map {
                    // Keeps the part of the class name after the namespace. For example,
                    // "App\\Console\\Commands\\Mail\\Send" with base "Console\\Commands" gives
                    // "\\Mail\\Send", paired with the command name.
                    val indexOf = it.first.indexOf(baseNamespace)
                    (it.first.substring(indexOf + baseNamespace.length) to it.second)
                };

            commandNameGuess = CommandNameGuess(oldNames)
        }
    }

    override fun createComponent(nameField: NameField): JComponent {
        nameField.addTextChangeListener { changeField(it) }
        return field
    }

    private fun changeField(it: String) {
        // Locks on the provider so the lastValue check, the guess and the field update happen as
        // one step, while the background task swaps commandNameGuess.
        synchronized(this) {
            // disable auto-generation on user input
            if (lastValue == null || field.text == lastValue) {
                val newValue = commandNameGuess.guess(it)
                lastValue = newValue
                field.text = newValue
            }
        }
    }

    override fun getStringValue() = field.text.trim()

    override fun validate(): ValidationInfo? {
        return null
    }

    override fun moduleChanged(moduleName: String) {
        super.moduleChanged(moduleName)
    }
}
