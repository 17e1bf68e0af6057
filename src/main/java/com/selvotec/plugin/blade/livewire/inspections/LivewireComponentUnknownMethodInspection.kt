/*
 * Flags Livewire method attributes in Blade templates whose value names a method that the
 * component class behind the template does not declare. buildVisitor first checks the project's
 * Laravel and Livewire switches and the file suffix. If any of these fail, it returns an empty
 * visitor, so nothing in the file is inspected. Otherwise the XML visitor parses each method
 * attribute value with methodCallRegex, finds the component class from the Blade file, and
 * registers a problem that highlights only the method name. The create-method quick fix is
 * attached only during on-the-fly highlighting.
 */
package com.selvotec.plugin.blade.livewire.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttribute
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.selvotec.plugin.blade.livewire.LivewireAttribute
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.bladeX.getBladeFileForInjectedElement
import com.selvotec.plugin.extension.settings.laravelEnabled
import kotlin.text.Regex

class LivewireComponentUnknownMethodInspection : LocalInspectionTool() {
    override fun buildVisitor(
        holder: ProblemsHolder,
        isOnTheFly: Boolean,
    ): PsiElementVisitor {
        if (!holder.project.laravelEnabled()) {
            return PsiElementVisitor.EMPTY_VISITOR
        }

        val livewireSettings = LivewireSettings.getInstance(holder.project) ?: return PsiElementVisitor.EMPTY_VISITOR
        if (!livewireSettings.enabled()) {
            return PsiElementVisitor.EMPTY_VISITOR
        }

        val file: PsiFile = holder.file
        // The suffix is read from originalFile, so a copy of the file made by the platform is
        // judged by the name of the file it came from.
        if (!file.originalFile.name.endsWith(".blade.php")) {
            return PsiElementVisitor.EMPTY_VISITOR
        }

        return object : XmlElementVisitor() {
            override fun visitXmlAttribute(attribute: XmlAttribute) {
                val livewireAttribute = LivewireAttribute.create(attribute.name)
                if (livewireAttribute != LivewireAttribute.METHOD) return

                val attrValue = attribute.value ?: return
                if (attrValue.isBlank()) return
                // A value built with a Blade echo has no static method name, so it is not checked
                // at all.
                if (attrValue.contains("{{") || attrValue.contains("{!!")) return

                // Only a bare identifier, optionally followed by a parenthesised argument list,
                // gets past here. For example, "save(1)" yields "save", while "a.b()" or
                // "$set('x', 1)" do not match and are left alone.
                val match = methodCallRegex.matchEntire(attrValue) ?: return
                val methodName = match.groupValues[1]

                val valueElement = attribute.valueElement ?: return
                val bladeFile: BladeFileImpl = getBladeFileForInjectedElement(valueElement) ?: return
                // The method lookup needs the component class, so templates with no resolvable
                // component report nothing.
                val componentClass = livewireSettings.components.findComponentClassFromFile(bladeFile) ?: return

                if (componentClass.findMethodByName(methodName) != null) return

                // The regex anchors the name at the start of the value, so for any matched value
                // this index is 0.
                val nameStart = attrValue.indexOf(methodName)
                // valueTextRange excludes the quotes. For the element text "save()" with its
                // quotes, valueOffset is 1, and the highlight spans offsets 1 to 5, covering just
                // save.
                val valueOffset = valueElement.valueTextRange.startOffset - valueElement.textRange.startOffset
                val highlightRange = TextRange(
                    valueOffset + nameStart,
                    valueOffset + nameStart + methodName.length
                )

                holder.registerProblem(
                    valueElement,
                    "Unknown Livewire component method '$methodName'",
                    ProblemHighlightType.LIKE_UNKNOWN_SYMBOL,
                    highlightRange,
                    *getQuickFixes(isOnTheFly, methodName),
                )
            }
        }
    }

    /**
     * Batch inspection runs get no fixes, so creating the method is offered only in the editor.
     */
    private fun getQuickFixes(isOnTheFly: Boolean, methodName: String): Array<LocalQuickFix> {
        if (!isOnTheFly) {
            return arrayOf()
        }

        return arrayOf(LivewireComponentCreateMethodFix(methodName))
    }

    /**
     * Matches a simple method name or a method call with optional parameters.
     * Captures the method name in group 1, and optional parentheses/params in group 2.
     * Both wire:click="save" and wire:click="save()" forms are supported.
     */
    private val methodCallRegex: Regex = Regex("^([A-Za-z_][A-Za-z0-9_]*)\\s*(\\(.*\\))?$")
}
