/*
 * Provides a quick fix on a route action string literal that adds a public method to the
 * controller class and opens the editor at that method. invoke looks up the controller by its FQN
 * and shows a warning if no class is found. Otherwise it builds the method signature from the
 * route URL's placeholders, inserts and reformats the method, and moves the caret there.
 * getMethodParameters picks a type for each placeholder: first the type from a route binding, then
 * a model matched by name, and string when neither is found.
 */
package com.selvotec.plugin.routing.inspections

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.PhpCodeEditUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getAllEloquentModelFqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.RouteUrlParameter
import com.selvotec.plugin.twig.helpers.withoutIdeaHelpers

/**
 * The target controller and method name are fixed when the fix is created; invoke does not read
 * them from the literal again.
 */
class CreateRouteMethodFix(literal: StringLiteralExpression, private val controllerFqn: String, private val methodName: String) : LocalQuickFixOnPsiElement(literal) {
    override fun getText() = "Create method"

    override fun getFamilyName() = "Create"

    override fun invoke(
        project: Project,
        file: PsiFile,
        startElement: PsiElement,
        endElement: PsiElement
    ) {
        val instance = PhpIndex.getInstance(project)
        val classByFQNFiltered = instance.getClassByFQNFiltered(controllerFqn)

        if (classByFQNFiltered == null) {
            showNotificationWarning(
                project,
                "No class",
                "There is no $controllerFqn class"
            )

            return
        }

        // The parameter list is computed before insertion, so any types it produces via
        // UseClassInserter are ready before the method is placed in the class.
        val method = PhpPsiElementFactory.createMethod(
            project,
            "public function $methodName(${getMethodParameters(project, startElement, classByFQNFiltered)}) {\n\n    }"
        )

        // The reformatted element is returned and used as the target for the caret.
        val newMethod = CodeStyleManager.getInstance(project).reformat(
            PhpCodeEditUtil.insertClassMember(
                classByFQNFiltered,
                method
            )
        )

        val fileEditorManager = FileEditorManager.getInstance(project)
        val vFile = newMethod.containingFile?.virtualFile ?: return
        fileEditorManager.openTextEditor(
            OpenFileDescriptor(
                project,
                vFile,
                newMethod.textOffset + methodName.length + 1
            ),
            true
        )
    }

    private fun getMethodParameters(project: Project, psiElement: PsiElement, controllerClass: PhpClass): String {
        // If the literal is not inside a method call, the method gets an empty parameter list.
        val methodReference = PsiTreeUtil.getParentOfType(psiElement, MethodReference::class.java)
            ?: return ""

        val settings = LaravelIdeaSettings.getInstance(project)

        // Without group info only the call's own URL is used.
        val routeInfo = settings.dynamicConfig.routing.getFullRouteGroupInfo(methodReference, settings)
            ?: RouteGroupInfo.EMPTY

        // A call name with no configured route action method gives an empty URL, which leaves only
        // the group prefix.
        val method: RouteActionMethod? = settings.dynamicConfig.routing.routeActionMethods[methodReference.name]

        val currentUrl = method?.getUrl(methodReference)?.getStringValue()?.value ?: ""

        // The group prefix text is placed directly before the call's URL, so placeholders from
        // both end up in one list.
        val parameters = (routeInfo.url + currentUrl).getParameters()

        // This also matches an empty list, which gives "". A list made up only of id placeholders
        // becomes plain string parameters, and the model index is never queried.
        if (parameters.all { it.name == "id" }) {
            return parameters.joinToString {
                defaultParameterString(it)
            }
        }

        val models = settings.phpIndex.getAllEloquentModelFqn()

        // Parameters are joined with the default ", " separator, e.g. "string $a, string $b".
        return parameters.joinToString { parameter ->
            CustomMethods.routeBinding.getElement(project, parameter.name)?.let { bindMethodResult ->
                getBindParameterType(bindMethodResult, settings)?.let { type ->
                    return@joinToString getModelParameterString(
                        controllerClass,
                        parameter,
                        Fqn(type.replace('/', '\\').getNormalizedNamespace())
                    )
                }
            }

            // Used only when no route binding gives a type for this placeholder name.
            parameter.findModelByName(models, settings)?.let {
                return@joinToString getModelParameterString(controllerClass, parameter, it)
            }

            defaultParameterString(parameter)
        }
    }

    private fun defaultParameterString(parameter: RouteUrlParameter): String {
        return "string $" + parameter.name
    }

    private fun getModelParameterString(controllerClass: PhpClass, parameter: RouteUrlParameter, s: Fqn): String {
        // The text returned by insertFqn is placed as the type before $name.
        return "${UseClassInserter(controllerClass).insertFqn(s)} $" + parameter.name
    }

    private fun getBindParameterType(element: PsiElement, settings: LaravelIdeaSettings): String? {
        // The type comes from the second argument of the call that contains the binding element; a
        // missing list or a second argument that is absent gives null.
        val parameter = (element.parent as? ParameterList)?.parameters?.getOrNull(1) ?: return null
        // For a closure-like expression, the function's converted types are used, with helper
        // types removed, and the first one that looks like a real class FQN is taken; otherwise
        // the argument's string value is used as the class name.
        return if (parameter is PhpExpressionImpl) {
            val function = parameter.firstPsiChild as? Function ?: return null
            function.type.getConvertedTypes(settings.project, settings.phpIndex)
                .withoutIdeaHelpers()
                .find { it.looksLikeARealClassFqn() }
        } else {
            parameter.getStringValue()?.value
        }
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        // The preview shows a fixed HTML description instead of a diff of the inserted method.
        return IntentionPreviewInfo.Html("Creates route method")
    }
}
