/*
 * Supplies PHP types for variables, $this fields and $this method calls inside Blade templates, in
 * two phases. getType runs during local inference and returns fixed classes for a few reserved
 * names. For other names it returns deferred signatures that carry the provider key, a kind
 * letter, the name and the template's project-relative path. complete later splits such a
 * signature and resolves it. Variables go through component props, the component manager, PHP code
 * rendering the view, view shares and parent templates. Methods go through the Livewire component
 * class.
 */
package com.selvotec.plugin.blade

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.LaravelVersion
import com.selvotec.plugin.blade.bladeX.getBladeFileForInjectedElement
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.usages.BladeViewUsages
import com.selvotec.plugin.blade.variables.BladeVariablesCollector
import com.selvotec.plugin.blade.variables.getAllViewVariables
import com.selvotec.plugin.blade.variables.getVariableElement
import com.selvotec.plugin.blade.variables.getVariableTypeFromProps
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.views.usages.PhpViewUsages

class ViewParametersTypeProvider : PhpTypeProvider4 {
    override fun getType(psiElement: PsiElement?): PhpType? {
        if (psiElement == null) {
            return null
        }
        // No type is contributed when settings are unavailable or Blade variable typing is turned
        // off.
        val settings = psiElement.laravelSettings() ?: return null
        if (!settings.phpTypes.bladeVariables) {
            return null
        }

        // A $this->field access is typed like a view variable of the same name. A $this->method()
        // call returns a deferred "m" signature at once, and any other element contributes
        // nothing.
        val name = when (psiElement) {
            is Variable -> psiElement.name
            is FieldReference -> if ((psiElement.classReference as? Variable)?.name == "this") {
                psiElement.name
            } else {
                return null
            }
            is MethodReference -> if ((psiElement.classReference as? Variable)?.name == "this") {
                val bladeFile = getBladeFileForInjectedElement(psiElement) ?: return null
                val filePath = settings.getInProjectPath(bladeFile.originalFile) ?: return null

                // Deferred signature "#<key>m%<name>%<path>", resolved in complete()
                return PhpType().add("#${key}m%${psiElement.name}%${filePath}")
            } else {
                return null
            }
            else -> return null
        } ?: return null

        if (name == "__env") {
            return null
        }

        // Even the fixed names below need the element to sit inside a Blade file; errors, loop and
        // slot depend only on the framework version, not on the template.
        val bladeFile = getBladeFileForInjectedElement(psiElement) ?: return null
        if (name == "errors") {
            return PhpType().add("\\Illuminate\\Support\\MessageBag")
        } else if (name == "loop") {
            return if (settings.frameworkVersion().hasBladeLoopOddEvenMethods()) {
                PhpType().add("\\LaravelIdea\\BladeLoops\\_BladeLoop58")
            } else {
                PhpType().add("\\LaravelIdea\\BladeLoops\\_BladeLoop")
            }
        } else if (name == "slot") {
            return getSlotDefaultType(settings)
        }

        val filePath = settings.getInProjectPath(bladeFile.originalFile) ?: return null

        // $attributes gets the attribute bag only when the path contains "/components/"; otherwise
        // it is deferred like any other name. Example: "user" in "resources/views/home.blade.php"
        // becomes key + "f%user%resources/views/home.blade.php".
        return if (name == "attributes" && filePath.contains("/components/")) {
            PhpType().add("\\Illuminate\\View\\ComponentAttributeBag")
        } else {
            PhpType().add("#$key" + "f%$name%$filePath")
        }
    }

    /**
     * Also handed to the props lookup in completeVariable as its slot default.
     */
    private fun getSlotDefaultType(settings: LaravelIdeaSettings) =
        PhpType().add(if (settings.frameworkVersion().hasComponentsSlotClass()) {
            "\\Illuminate\\View\\ComponentSlot"
        } else {
            "\\Illuminate\\Support\\HtmlString"
        })

    override fun complete(expression: String, project: Project): PhpType? {
        // Strips the "#" plus key prefix written by getType and expects exactly kind, name and
        // path. A name or path containing '%' changes the part count and yields null.
        val parts = expression.removePrefix("#$key").split('%')
        if (parts.size != 3) {
            return null
        }

        val type = parts[0]
        val name = parts[1]
        val filePath = parts[2]

        return when (type) {
            "f" -> completeVariable(project, filePath, name)
            "m" -> completeMethod(project, filePath, name)
            else -> null
        }
    }

    /**
     * Prefixes every signature this provider emits, and complete strips it again.
     */
    override fun getKey(): Char = '\u8594'

    /**
     * Sources are tried in order, and the first non-empty hit returns. A props type returns on its
     * own, while a component-manager type is kept in phpType and merged with whichever later
     * source wins. Null comes back if the path maps to no view name, even when the component
     * manager found a type.
     */
    private fun completeVariable(project: Project, filePath: String, variableName: String): PhpType? {
        val settings = LaravelIdeaSettings.getInstance(project)
        val phpType = PhpType()
        val bladeFile = settings.getProjectPsiFile(filePath) as? BladeFileImpl
        if (bladeFile != null) {
            getVariableTypeFromProps(variableName, bladeFile, getSlotDefaultType(settings))?.let {
                return it
            }

            settings.bladeComponentManager?.getViewParameterType(bladeFile, variableName)?.let {
                phpType.add(it)
            }
        }

        val viewName = settings.moduleSystem.projectViews.getViewName(filePath) ?: return null

        // "this" resolves to the class rendering the view, if exactly one is found.
        if (variableName == "this") {
            return phpType.add(findThisVariableType(project, viewName))
        }

        findVariableTypeInPhpCalls(project, viewName, variableName)?.let {
            return phpType.add(it)
        }

        // A view share is read as a call whose second argument's type becomes the variable's type;
        // an empty type falls through.
        CustomMethods.viewShares.getElement(project, variableName)?.parent.let { ps ->
            (ps as? ParameterList)?.getParameter(1)?.let { p ->
                (p as? PhpTypedElement)?.type?.let {
                    if (!it.isEmpty) {
                        return phpType.add(it)
                    }
                }
            }
        }

        // Next, each template using this view is checked: a variable defined there supplies the
        // type, or else PHP code rendering that parent template does. If nothing matches, phpType
        // is returned, which may be empty.
        for (blade in BladeViewUsages.getUsageBladeFiles(viewName, project)) {
            blade as BladeFileImpl

            val variables = blade.getAllViewVariables()
            if (variables.contains(variableName)) {
                getVariableElement(blade, variableName)?.let {
                    val type =
                        BladeVariablesCollector.getVariableTypeFromElement(it, PhpType.EMPTY)
                    if (!type.isEmpty) {
                        return phpType.add(type)
                    }
                }
            }

            blade.virtualFile?.let {
                settings.moduleSystem.projectViews.getViewName(it)?.let { callerView ->
                    findVariableTypeInPhpCalls(project, callerView, variableName)?.let {
                        return phpType.add(it)
                    }
                }
            }
        }

        return phpType
    }

    /**
     * For each PHP file rendering the view, the precomputed map keyed "view|variable" (e.g.
     * "home|user") is checked first. Failing that, the first class in the file may supply a
     * non-private, non-empty typed field with that name. Files without a class are skipped.
     */
    private fun findVariableTypeInPhpCalls(project: Project, viewName: String, varName: String): PhpType? {
        for (phpFile in PhpViewUsages.getUsagePhpFiles(viewName, project)) {
            val varsToTypes = PhpViewUsages.getFileVariableTypes(phpFile as PhpFile)
            if (varsToTypes.containsKey("$viewName|$varName")) {
                return varsToTypes["$viewName|$varName"]
            }

            val pc = PsiTreeUtil.findChildOfType(phpFile, PhpClass::class.java) ?: continue
            val field = pc.findFieldByName(varName, false) ?: continue
            if (!field.modifier.isPrivate && !field.type.isEmpty) {
                return field.type
            }
        }

        return null
    }

    private fun findThisVariableType(project: Project, viewName: String): PhpType? {
        val fqns = mutableListOf<String>()
        for (phpFile in PhpViewUsages.getUsagePhpFiles(viewName, project)) {
            val pc = PsiTreeUtil.findChildOfType(phpFile, PhpClass::class.java) ?: continue
            fqns.add(pc.fqn)
        }

        // Zero classes, or classes from several rendering files, give null.
        return if (fqns.size == 1) {
            PhpType().add(fqns.first())
        } else {
            null
        }
    }

    /**
     * This applies only when the Livewire service exists and is enabled: the template is mapped to
     * its component class, and the named method's type is returned. Otherwise the result is null.
     */
    private fun completeMethod(project: Project, filePath: String, methodName: String): PhpType? {
        val settings = LaravelIdeaSettings.getInstance(project)
        project.getService(LivewireSettings::class.java)?.takeIf { it.enabled() }?.let {
            val bladeFile = settings.getProjectPsiFile(filePath) as? BladeFileImpl ?: return null
            val pc = it.components.findComponentClassFromFile(bladeFile)
            return pc?.findMethodByName(methodName)?.type
        }

        return null
    }

    /**
     * Deferred signatures are resolved only in complete, so this lookup always returns null.
     */
    override fun getBySignature(expression: String?, visited: MutableSet<String>?, depth: Int, project: Project?): Nothing? = null
}
