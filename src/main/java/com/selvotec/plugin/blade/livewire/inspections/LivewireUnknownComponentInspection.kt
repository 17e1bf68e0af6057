/*
 * Warns about Livewire component names in Blade files that match neither a known component source
 * nor a listed component name, and attaches the quick fixes from LivewireUnknownComponentFixes.
 * The visitor covers two forms: tags with the component prefix, checked through their name token,
 * and string literals in a parameter list that mountCondition accepts, which is how @livewire
 * arguments appear in injected PHP. A project with Laravel or Livewire turned off, or a file that
 * is not Blade, gets the empty visitor.
 */
package com.selvotec.plugin.blade.livewire.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlChildRole
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.bladeX.getBladeFileForInjectedElement
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.completion.Livewire
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.extension.settings.laravelEnabled

/** Reports `<livewire:name>` tags and `@livewire('name')` directives whose component is not found. */
class LivewireUnknownComponentInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        // a Blade file, or the PHP injected into one
        if (!holder.project.laravelEnabled() || getBladeFileForInjectedElement(holder.file) == null) {
            return PsiElementVisitor.EMPTY_VISITOR
        }

        val livewireSettings = LivewireSettings.getInstance(holder.project)?.takeIf { it.enabled() }
            ?: return PsiElementVisitor.EMPTY_VISITOR

        // Local helper shared by both visit methods, so tags and directives are judged and
        // reported the same way.
        fun check(element: PsiElement, componentName: String) {
            val components = livewireSettings.components
            // A name counts as known if it has sources or is listed in componentNames; either one
            // alone suppresses the warning.
            if (components.getComponentSources(componentName).isNotEmpty() || componentName in components.componentNames) return

            holder.registerProblem(
                element,
                "Unknown Livewire component",
                ProblemHighlightType.WARNING,
                *LivewireUnknownComponentFixes.list(componentName, livewireSettings, isOnTheFly),
            )
        }

        return object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) {
                if (!tag.name.startsWith(livewireSettings.componentPrefix)) return
                // The warning is placed on the start tag's name token rather than the whole tag; a
                // tag without one is skipped.
                val tagName = XmlChildRole.START_TAG_NAME_FINDER.findChild(tag.node)?.psi ?: return
                // With a componentPrefix of "livewire:", the tag "livewire:counter" is checked as
                // "counter".
                check(tagName, tag.name.removePrefix(livewireSettings.componentPrefix))
            }

            // @livewire('name') is injected as \Livewire\Livewire::mount('name')
            override fun visitElement(element: PsiElement) {
                // Only string literals that sit directly in a parameter list are considered.
                val parameterList = (element as? StringLiteralExpression)?.parent as? ParameterList ?: return
                if (mountCondition.accept(ParameterListCompletionContext.create(parameterList, element))) {
                    check(element, element.contents)
                }
            }
        }
    }

    /**
     * Built once per inspection instance; it needs both the mount method parameter condition and
     * the Livewire facade condition to hold.
     */
    private val mountCondition = conditionAll(methodParameterCondition(1, "mount"), Livewire.livewireFacadeCondition)
}
