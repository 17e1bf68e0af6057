/*
 * Turns a controller method's Laravel request parameter into a generated FormRequest class. The
 * caret must be on that parameter. invoke collects the rules passed to the method's validating
 * calls and warns about any external variables they use. It then reads the class choice from the
 * generation dialog on the UI thread and passes it to apply. apply generates the class, retypes
 * the parameter and rewrites or removes the validating calls in one write action. Errors that
 * carry a user message are shown as warning notifications.
 */
package com.selvotec.plugin.extension.intentions

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageUtil
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.AssignmentExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.Statement
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelEnabled
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.generation.codeGenerators.FormRequestCodeGenerator
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.ui.CodeGenerationDialog
import com.selvotec.plugin.request.fields.RequestFields
import com.selvotec.plugin.validation.KeyValueElement
import com.selvotec.plugin.validation.ValidationRuleDefinition
import com.selvotec.plugin.validation.collectValueRules
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage
import icons.LaravelIcons
import javax.swing.Icon

/**
 * HighPriorityAction ranks the intention near the top of the list, and Iconable supplies the icon
 * from getIcon.
 */
class PromoteRequestToFormRequestIntention : IntentionAction, HighPriorityAction, Iconable {
    /**
     * Offered only when Laravel support is on for the project and the caret sits inside a
     * parameter that getElement accepts.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (!project.laravelEnabled()) {
            return false
        }

        return getElement(editor, file) != null
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        //use intellij laravel settings
        if (editor == null || file == null) return
        // Without Laravel settings the intention does nothing.
        val settings = project.laravelSettings() ?: return

        // find where is cursor on, look for parameter
        val element = getElement(editor, file) ?: return

        //request/model settings
        val codeGenSettings = getCodeGenSettings(settings) ?: return

        val generationDialog = CodeGenerationDialog(settings, codeGenSettings)
        val method = getMethod(element) ?: return
        // Gathers every external variable named by any collected rule, across all fields, into one
        // flat list.
        val externalVariableList = collectRules(method).values.flatMap { it.flatMap(ValidationRuleDefinition::externalVariables) }

        // Joined into one comma-separated string; an empty string means no confirmation is asked.
        val externalVariables = externalVariableList.joinToString()

        var result: GenerationClassName? = null

        // Dialogs must run on the event dispatch thread, and startInWriteAction returning false
        // keeps invoke outside a write action so they can open.
        runInEdt {
            //warn about external references
            if (externalVariables.isNotEmpty()) {
                val doProceed = MessageUtil.showOkNoDialog(
                    "Confirmation Required",
                    "We detected external references in the code, do you wish to proceed anyway?\n" +
                            "You will need to manually fix external method calls or external variables\n" +
                            externalVariables + "\n",
                    project
                )
                // Declining leaves result null, so nothing is generated.
                if (!doProceed) {
                    return@runInEdt
                }
            }

            //open configuration dialog
            result = generationDialog.result ?: return@runInEdt
        }

        try {
            // A null result, from a declined warning or an empty dialog result, ends invoke
            // without changes.
            apply(project, editor, file, result ?: return)
        } catch (e: ExceptionWithTitleAndUserMessage) {
            val notificationTitle =
                e.title.ifEmpty { codeGenSettings.title + " failed" }
            showNotificationWarning(
                project,
                notificationTitle.toString(),
                e.userMessage
            )
        }
    }

    /**
     * Public entry that takes the class choice directly; it re-checks Laravel support and re-finds
     * the parameter from the caret instead of trusting invoke.
     */
    fun apply(
        project: Project,
        editor: Editor,
        psiFile: PsiFile,
        generationResult: GenerationClassName
    ) {
        if (!project.laravelEnabled()) {
            return
        }

        val element = getElement(editor, psiFile) ?: return
        // Taken before the parameter is replaced; it becomes the receiver of each inserted
        // ->safe() call.
        val requestVariableName = element.name

        //find all request->validate and variations
        val method = getMethod(element) ?: return
        val rules = collectRules(method)
        val settings = LaravelIdeaSettings.getInstance(project)
        val codeGenSettings = getCodeGenSettings(settings) ?: return
        //warn generating form with external vars or not

        val hasVariables = rules.values.flatMap { it.flatMap(ValidationRuleDefinition::externalVariables) }
        // Under unit tests no dialog can ask, so external variables raise
        // ExternalVariablesFoundException instead.
        if (ApplicationManager.getApplication().isUnitTestMode && hasVariables.isNotEmpty()) {
            throw ExternalVariablesFoundException(
                userMessage = "Code contains external variables:" + "\n" + hasVariables
            )
        }

        //create form
        val codeGenerator = FormRequestCodeGenerator(generationResult, codeGenSettings, settings, rules, false)
        // All PSI edits run in one write action, marked undo-transparent.
        runUndoTransparentWriteAction {
            codeGenerator.generateCode()
            //  replace parameter with form request
            val usageInserter = UseClassInserter(element)
            // insertFqn gives the type text that replaceParameterType writes before the parameter
            // name.
            replaceParameterType(element, usageInserter.insertFqn(generationResult.getFullClassFqn(settings, codeGenSettings)))

            //replace validating calls with ->safe(), drop standalone ones
            collectValidatingReferences(method).reversed().forEach { validate ->

                val statement = PhpPsiUtil.getParentOfClass(validate, Statement::class.java) ?: return@forEach

                // In a return statement the validating call is swapped for $name->safe(), so the
                // method still returns the validated data.
                if (statement is PhpReturn) {
                    val replacementMethodReference = createReplacementMethodReference(project, requestVariableName)
                    validate.replace(replacementMethodReference)
                    return@forEach
                }

                // A statement that starts with the call, like a bare validate call, is deleted. In
                // an assignment only the call is replaced by ->safe(). Other statement shapes are
                // left alone.
                when (val firstChild = statement.firstChild) {
                    is MethodReference -> {
                        if (statement.firstChild is MethodReference) {
                            statement.delete()
                        }
                    }

                    is AssignmentExpression -> {
                        //$item->...->validate
                        val replacementMethodReference = createReplacementMethodReference(project, requestVariableName)
                        validate.replace(replacementMethodReference)
                    }
                }
            }
            // Reformats the whole method after the parameter and call edits.
            CodeStyleManager.getInstance(project).reformat(method)
        }

    }

    /**
     * Scans every method reference in the method and keeps those whose completion context matches
     * RequestFields.validationMethodCondition.
     */
    private fun collectValidatingReferences(method: Method): List<MethodReference> {
        return PsiTreeUtil.collectElementsOfType(method, MethodReference::class.java).filter {
            val context = MethodReferenceCompletionContext(it)
            RequestFields.validationMethodCondition.accept(context)
        }
    }

    /**
     * Builds field name to rule list. The same field seen in several validating calls has its
     * lists concatenated by merge, then duplicates are dropped. For example, [required] and
     * [required, email] become [required, email]. Fields whose value yields no rules are skipped,
     * and empty lists are filtered out.
     */
    private fun collectRules(method: Method): Map<String, List<ValidationRuleDefinition>> {
        val fieldsWithRules = mutableMapOf<String, List<ValidationRuleDefinition>>()
        val validationFields = RequestFields.getCurrentMethodValidationFields(method)
        for ((key, keyLiteral) in validationFields) {
            // The key literal's grandparent is the key-value pair; if it is not one, or yields no
            // rules, the field is skipped.
            val expression = KeyValueElement.from(keyLiteral.parent.parent)
            val rules = expression?.collectValueRules()
            rules ?: continue
            fieldsWithRules.merge(key, rules) { r1, r2 -> r1 + r2 }
        }

        return fieldsWithRules
            .mapValues { it.value.distinct() }
            .filterValues { it.isNotEmpty() }
    }

    private fun createReplacementMethodReference(project: Project, variableName: String): MethodReference {
        // The first $ is literal, so a variable named request gives "$request->safe()".
        val safeMethodCall = "$$variableName->safe()"
        return PhpPsiElementFactory.createMethodReference(project, safeMethodCall)
    }

    /**
     * Rebuilds the parameter from text, keeping its name. Type StoreUserRequest and name request
     * give "StoreUserRequest $request". The replaced element is returned.
     */
    private fun replaceParameterType(element: Parameter, newTypeFqn: String): PsiElement {
        val complexParameter = PhpPsiElementFactory.createComplexParameter(
            element.project,
            "$newTypeFqn \$${element.name}"
        )
        return element.replace(complexParameter)
    }

    private fun getElement(editor: Editor?, file: PsiFile?): Parameter? {
        editor ?: return null
        file ?: return null

        val offset = editor.caretModel.offset
        val currentElement = file.findElementAt(offset)
        currentElement ?: return null
        // Walks up from the PSI leaf at the caret to the nearest enclosing parameter.
        val parameter = PsiTreeUtil.getParentOfType(currentElement, Parameter::class.java) ?: return null
        // The declared type's string form must equal exactly \Illuminate\Http\Request. Any other
        // type, or none, gives null.
        return if(parameter.declaredType.toString() == "\\Illuminate\\Http\\Request") parameter else null
    }

    /**
     * Code generation settings stored under the "createFormRequest" key; null makes both callers
     * return early.
     */
    private fun getCodeGenSettings(settings: LaravelIdeaSettings) =
        settings.getCodeGenerationSettings("createFormRequest")

    /**
     * Nearest enclosing method; null when the parameter is not inside one.
     */
    private fun getMethod(element: Parameter): Method? {
        return PsiTreeUtil.getParentOfType(element, Method::class.java)
    }
    override fun getFamilyName() = "PromoteRequestToFormRequestIntention"

    override fun startInWriteAction(): Boolean = false

    override fun getIcon(flags: Int): Icon = LaravelIcons.request

    override fun getText(): String = "Promote Request to FormRequest for this method"

    /**
     * No preview is shown, since generation creates a new class and opens dialogs.
     */
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY

}
