/*
 * Wraps a text name field in a horizontal panel with a gray label showing the configured class
 * suffix and a "?" link that opens a dialog to edit that suffix. The suffix is read from the
 * settings on every access, so the label and resultName follow changes saved through the dialog,
 * and update() refreshes the label text and tooltip. Validation, focus, text listeners and the
 * base directory go straight to the inner field, and only resultName adds the suffix.
 */
package com.selvotec.plugin.generation.nameFields

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.JBColor
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.selvotec.plugin.common.isOptionalCorrectClassName
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.DirectoryBasedCompletionProvider
import com.lorlalin.plugin_pack.ui.StringEditDialog
import com.lorlalin.plugin_pack.ui.TextValidator

import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JPanel

class ClassNameWithSuffixField(
    project: Project,
    private val classSettings: ClassCodeGenerationSettings
) : NameField {

    private val settings = LaravelIdeaSettings.getInstance(project)

    /**
     * The inner field takes its validator and completion provider from the class settings, and
     * that same provider is exposed below as completionProvider.
     */
    private val textNameField = TextNameField(project, classSettings.getValidator(), classSettings.getCompletionProvider(settings))

    /**
     * There is no caching: each read asks the settings again, so a value saved by
     * changeClassSuffix shows up at once.
     */
    private val classSuffix: String get() = classSettings.getClassSuffix(settings)

    private val suffixLabel: JBLabel by lazy {
        JBLabel(classSuffix)
    }

    /**
     * Built on the first read of component; update() runs here so the suffix tooltip is set before
     * the panel is shown.
     */
    private val panel: JPanel by lazy {
        val panel = JPanel()
        panel.border = BorderFactory.createEmptyBorder(5, 0, 5, 0)

        update()

        suffixLabel.border = BorderFactory.createEmptyBorder(0, 5, 0, 0)
        suffixLabel.foreground = JBColor.GRAY

        // remove TextFieldWithCompletion border
        textNameField.component.border = BorderFactory.createEmptyBorder()

        // The dialog opens with the current suffix and accepts only strings that pass
        // isOptionalCorrectClassName.
        val linkLabel = ActionLink("?") {
            val dialog = StringEditDialog(
                project, object : TextValidator {
                    override fun checkString(s: String) = s.isOptionalCorrectClassName
                }, "Class suffix", "Class suffix:",
                "<html>Class suffix will be automatically added<br>to the class names</html>"
            )
            // A null result leaves everything as it is, and an unchanged suffix skips the save;
            // otherwise the settings are written and the label is refreshed.
            dialog.showAndGetValue(classSuffix)?.let { newSuffix ->
                if (newSuffix != classSuffix) {
                    classSettings.changeClassSuffix(settings, newSuffix)
                    update()
                }
            }
        }
        // Keeps keyboard focus on the text field instead of the link.
        linkLabel.isFocusable = false
        linkLabel.toolTipText = "Edit class suffix"

        // Items are laid out left to right: the input, the suffix label, then the link.
        panel.layout = BoxLayout(panel, BoxLayout.X_AXIS)
        panel.add(textNameField.component)
        panel.add(suffixLabel)
        panel.add(linkLabel)
        panel
    }

    override val completionProvider: DirectoryBasedCompletionProvider = textNameField.completionProvider

    /**
     * An empty suffix clears the tooltip, so no hint mentions a suffix that will not be added.
     */
    private fun update() {
        suffixLabel.text = classSuffix
        if (suffixLabel.text.isNotEmpty()) {
            suffixLabel.toolTipText =
                "'${suffixLabel.text}' suffix will be added to the class name. This behaviour and/or suffix can be changed in the File | Settings | Language & Frameworks | Laravel Idea | Code generation"
        } else {
            suffixLabel.toolTipText = ""
        }
    }

    override val component: JPanel
        get(){
            return panel
        }

    override val componentToFocus: TextFieldWithCompletion
        get(){
            return textNameField.componentToFocus
        }

    override fun validate(): ValidationInfo? {
        return textNameField.validate()
    }

    /**
     * With suffix "Controller": "User" becomes "UserController", "UserController" stays as it is,
     * "User_" stays as it is, and an empty name stays empty.
     */
    override val resultName: String
        get(){
            val name = textNameField.resultName

            if (name.isEmpty()) {
                return name
            }

            // A name equal to the suffix itself falls through, so "Controller" becomes
            // "ControllerController"; with an empty suffix, any non-empty name returns here
            // unchanged.
            if (name != classSuffix && name.endsWith(classSuffix)) {
                return name
            }

            // the suffix is only appended after a lowercase letter or a digit
            if (name.last() in 'a'..'z' || name.last() in '0'..'9') {
                return name + classSuffix
            }

            return name
        }

    override fun setName(name: String) {
        textNameField.setName(name)
    }

    override fun addTextChangeListener(listener: (String) -> Unit) {
        textNameField.addTextChangeListener(listener)
    }

    override fun setBaseDirectory(directory: VirtualFile?) {
        textNameField.setBaseDirectory(directory)
    }
}
