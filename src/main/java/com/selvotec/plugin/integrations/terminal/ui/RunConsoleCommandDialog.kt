/*
 * Builds a modal form for one console command: a text row per positional argument, a checkbox
 * (plus an optional value field) per option, an optional free-form arguments row, and a live
 * preview of the resulting command line. A ConsoleCommand is reduced to a Dto, and each argument
 * and option gets an Editor whose getConsoleArgumentString feeds both the preview and the final
 * argument list. In init, a job is started that runs DialogButtonsUpdater on the EDT every 100 ms
 * until dispose cancels it. The OK action stores the chosen runner in the runner field before
 * closing, and showAndGetCommandLine reads that field after showAndGet returns.
 */
package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.common.threading.runPeriodically
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.integrations.terminal.Terminal
import com.selvotec.plugin.misc.console.models.ConsoleCommand
import com.selvotec.plugin.misc.console.models.ConsoleCommandArgument
import com.selvotec.plugin.misc.console.models.ConsoleCommandOption
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor
import com.lorlalin.plugin_pack.container.editors.ProxyComponentEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.prependIfNotEmpty
import com.lorlalin.plugin_pack.strings.splitConsoleArguments
import com.lorlalin.plugin_pack.ui.NotEmptyValidator
import com.lorlalin.plugin_pack.ui.NullValidator
import com.lorlalin.plugin_pack.ui.TextValidator
import java.awt.Dimension
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class RunConsoleCommandDialog internal constructor(
    internal val project: Project,
    private val dto: Dto
) : PositionAndWidthBasedDialog(project, "run_console_command") {
    /**
     * Preview label: at least 400 px wide, with no minimum height.
     */
    private val label by lazy {
        JBLabel("").apply {
            minimumSize = Dimension(400, 0)
        }
    }

    /**
     * Arguments come before options, and this order is the order of tokens in both the preview and
     * the returned command line.
     */
    private val editors: List<Editor> = dto.arguments.map { ArgumentEditor(it) } + dto.options.map { OptionEditor(it) }
    /**
     * Kept apart from editors because its text is split into several tokens for the final list,
     * while every other editor contributes exactly one token.
     */
    private val additionalArgumentEditor = AdditionalArgumentEditor()

    /**
     * Layout order: editor rows, then the free-form row only when Terminal.isShowAdditionalInput
     * allows it, a 20 px gap only if there are editor rows, and finally the preview caption and
     * label.
     */
    private val container by lazy {
        createFormContainer().also {
            editors.forEach { editor -> it.add(editor.getContainerEditor()) }
            if (Terminal.isShowAdditionalInput(project)) {
                it.add(additionalArgumentEditor.getContainerEditor())
            }

            if (editors.isNotEmpty()) {
                it.add(ContainerGap(20))
            }
            it.add(OnlyLabelEditor("Preview:"))
            it.add(ProxyComponentEditor(label))
        }
    }

    /**
     * Assigned in init, after pack, and cancelled in dispose.
     */
    private val updateButtonsJob: Job
    private val settings = LaravelIdeaSettings.getInstance(project)

    private val panel by lazy {
        container.panel
    }

    companion object {
        fun run(project: Project, command: ConsoleCommand) {
            // The first lambda turns the command into a Dto, which is then handed to
            // ConsoleCommandLauncher.
            runSmartAndThenUi(
                project,
                { Dto.create(command) },
                ConsoleCommandLauncher(project, command)
            )
        }

        /**
         * Returns false only when the command has no arguments and no options and the free-form
         * input is turned off, so there would be nothing to fill in.
         */
        internal fun showShowDialog(project: Project, dto: Dto): Boolean {
            if (dto.arguments.isEmpty() && dto.options.isEmpty()) {
                return Terminal.isShowAdditionalInput(project)
            }
            return true
        }
    }

    init {
        // init() must run first because it builds the dialog content through createCenterPanel.
        // updateButtons fills the preview before pack, so the dialog is sized to the real preview
        // text.
        init()
        title = "Run ${dto.commandName}"
        updateButtons()
        pack()
        updateButtonsJob = runPeriodically(project, 100.toDuration(DurationUnit.MILLISECONDS)) {
            withContext(Dispatchers.EDT, DialogButtonsUpdater(this@RunConsoleCommandDialog))
        }
    }

    override fun dispose() {
        // Stops the periodic job before the dialog is torn down.
        updateButtonsJob.cancel()

        super.dispose()
    }

    internal fun updateButtons() {
        // Null results from unchecked options and empty arguments are dropped, so ["users", null,
        // "--force"] becomes "users --force"; the free-form text is then appended after a space.
        val commandArguments = addIfNotEmpty(
            editors.mapNotNull { it.getConsoleArgumentString() }.joinToString(" "),
            prependIfNotEmpty(additionalArgumentEditor.getConsoleArgumentString(), " ")
        )
        label.text = dto.commandName + prependIfNotEmpty(commandArguments, " ")
    }

    override fun createCenterPanel(): JPanel {
        return panel
    }

    override fun doValidate(): ValidationInfo? {
        return container.validate()
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return container.findComponentToFocus()
    }

    /**
     * Returns null when the dialog is cancelled or when no runner was recorded.
     */
    fun showAndGetCommandLine(): Pair<List<String>, ArtisanCommandRunner>? {
        // Commands without arguments and options only ask for a runner
        if (dto.arguments.size + dto.options.size == 0) {
            // When the runner chooser returns null, control falls through to the full dialog
            // below.
            val runner = ChooseArtisanRunnerDialog(settings.project, title).showAndGetRunner()

            if (runner != null) {
                return listOf(dto.commandName) to runner
            }
        }

        // runner is set only by the OK action. It is saved as the project's default, and the
        // result is the command name, one element per non-null editor string (so "--env=a b" stays
        // a single element), then the split free-form tokens.
        if (showAndGet()) {
            if (runner != null) {
                ArtisanCommandRunner.setDefaultRunner(project, runner!!.id)
                return listOf(dto.commandName) + editors.mapNotNull { it.getConsoleArgumentString() } + additionalArgumentEditor.getConsoleArgumentsList() to runner!!
            }
        }

        return null
    }

    override fun createLeftSideActions(): Array<Action> {
        return arrayOf(RunConsoleSettingsAction(this))
    }

    /**
     * Stays null until the OK action receives a runner.
     */
    private var runner: ArtisanCommandRunner? = null

    /**
     * The callback records the chosen runner first, because showAndGetCommandLine reads it after
     * the dialog closes.
     */
    override fun getOKAction(): Action = ChooseArtisanRunnerDialog.makeOkAction(project) {
        runner = it
        doOKAction()
    }

    /**
     * Holds only the name, arguments and options that the dialog needs.
     */
    internal class Dto(
        val commandName: String,
        val arguments: List<ConsoleCommandArgument>,
        val options: List<ConsoleCommandOption>
    ) {
        companion object {
            fun create(command: ConsoleCommand): Dto {
                return Dto(
                    command.name,
                    command.arguments,
                    command.options
                )
            }
        }
    }

    /**
     * A null result means the editor adds nothing to the command line.
     */
    private interface Editor {
        fun getConsoleArgumentString(): String?
        fun getContainerEditor(): ContainerEditor
    }

    /**
     * Accepts the text only when splitConsoleArguments can parse it, meaning it does not return
     * null.
     */
    private class ArgumentsValidator : TextValidator {
        override fun checkString(s: String): Boolean {
            return splitConsoleArguments(s) != null
        }

        companion object {
            val INSTANCE = ArgumentsValidator()
        }
    }

    private class AdditionalArgumentEditor : Editor {
        private var value: String = ""
        private val editor: StringContainerEditor = StringContainerEditor(
            "additional arguments",
            { value },
            { value = it },
            ArgumentsValidator.INSTANCE,
            false,
            toolTipText = "You can provide any additional arguments here.\n" +
                " Separate multiple arguments with a space.\n" +
                " E.g. --module=\"admin\" --baz=qux --qux"
        )

        override fun getConsoleArgumentString(): String {
            return editor.getText().trim()
        }

        override fun getContainerEditor(): ContainerEditor = editor

        /**
         * Unparsable text yields an empty list; ArgumentsValidator is what reports such text in
         * the form.
         */
        fun getConsoleArgumentsList(): List<String> {
            return splitConsoleArguments(editor.getText().trim()) ?: emptyList()
        }

    }

    /**
     * Acts as its own ContainerEditor, so the form shows a checkbox and, for options that take a
     * value, a text field beside it.
     */
    private class OptionEditor(private val option: ConsoleCommandOption) : Editor, ContainerEditor {
        private val addCheckbox: JBCheckBox by lazy { JBCheckBox("--${option.name}") }

        private val valueEdit: JBTextField by lazy { JBTextField() }

        /**
         * Remembers the previous checkbox state so that focus jumps to the value field only when
         * the box goes from unchecked to checked.
         */
        private var lastCheckboxSelected = false
        init {
            // The checkbox starts unchecked, so the value field starts disabled.
            valueEdit.isEnabled = addCheckbox.isSelected

            addCheckbox.addActionListener {
                valueEdit.isEnabled = addCheckbox.isSelected
                if (option.hasValue && addCheckbox.isSelected && !lastCheckboxSelected) {
                    valueEdit.requestFocus()
                }

                lastCheckboxSelected = addCheckbox.isSelected
            }
        }

        override fun getContainerEditor(): ContainerEditor = this

        override fun getConsoleArgumentString(): String? {
            if (!addCheckbox.isSelected) {
                return null
            }
            // For option "env", a checked box with value "prod" gives "--env=prod", and an empty
            // value gives "--env".
            return valueEdit.text.nullize()?.let { "--${option.name}=$it" } ?: "--${option.name}"
        }

        override fun registerFields(container: FormContainer) {
            if (option.hasValue) {
                container.addField(addCheckbox, valueEdit, option.comment)
            } else {
                container.addField(addCheckbox, null, option.comment)
            }
        }

        /**
         * Nothing is stored here; the values are read straight from the widgets, which is why save
         * does nothing.
         */
        override fun isModified(): Boolean {
            return false
        }

        override fun reset() {
            addCheckbox.isSelected = false
            valueEdit.text = ""
        }

        /**
         * An unchecked option always passes. A checked option whose value is required fails on
         * empty or whitespace-only text.
         */
        override fun validate(): ValidationInfo? {
            if (!addCheckbox.isSelected) {
                return null
            }
            if (option.valueRequired) {
                if (valueEdit.text.isBlank()) {
                    return ValidationInfo("--${option.name} value is required", valueEdit)
                }
            }
            return null
        }

        override fun save() {
        }

        /**
         * Returns the same widgets that registerFields adds to the form.
         */
        override fun getComponents(): List<JComponent> {
            return when {
                option.hasValue -> {
                    listOf(addCheckbox, valueEdit)
                }
                else -> {
                    listOf(addCheckbox)
                }
            }
        }
    }

    private class ArgumentEditor(argument: ConsoleCommandArgument) : Editor {
        private val editor: StringContainerEditor
        private var value: String = ""

        init {
            // Optional arguments accept any text, including empty; required ones must not be
            // empty.
            editor = StringContainerEditor(
                argument.name,
                { value },
                { newValue -> value = newValue },
                if (argument.optional) NullValidator.INSTANCE else NotEmptyValidator.INSTANCE,
                false,
                toolTipText = argument.comment
            )
        }

        /**
         * Empty text becomes null, so a blank optional argument is left out of the command line.
         */
        override fun getConsoleArgumentString(): String? {
            return editor.getText().nullize()
        }

        override fun getContainerEditor(): ContainerEditor {
            return editor
        }
    }
}
