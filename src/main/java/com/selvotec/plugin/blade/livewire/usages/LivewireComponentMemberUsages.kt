/*
 * Finds where a Livewire component member appears in the views that getComponentViews returns for
 * a class. findMemberUsages scans the PHP code of each view for variables with the member's name
 * and, for fields, for property accesses on $this. findWireAttributeUsages scans the view's Blade
 * HTML tree for wire: attributes. It matches model bindings against fields and method attributes
 * against methods.
 */
package com.selvotec.plugin.blade.livewire.usages

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.jetbrains.php.blade.html.BladeHTMLLanguage
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.blade.livewire.LivewireAttribute
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

object LivewireComponentMemberUsages {

    fun findMemberUsages(
        phpClass: PhpClass,
        elementName: String,
        isField: Boolean,
        livewireSettings: LivewireSettings,
        settings: LaravelIdeaSettings,
    ): List<PsiElement> {
        return livewireSettings.components.getComponentViews(phpClass, settings)
            .flatMap { findComponentMemberUsagesInView(it, elementName, isField) }
    }

    /**
     * A view that is a PhpFile is scanned directly. Any other view is scanned through the PHP
     * files that getAllPhpFiles returns, and only when BladeSettings exists for the project;
     * otherwise the result is empty.
     */
    private fun findComponentMemberUsagesInView(view: PsiFile, elementName: String, isField: Boolean): List<PsiElement> {
        val result = mutableListOf<PsiElement>()
        val file = view as? PhpFile
        if (file != null) {
            // Variables match by name alone, so $count in the view counts for a field or computed
            // method named count.
            result += PsiTreeUtil.collectElementsOfType(file, Variable::class.java).filter { it.name == elementName }
            if (isField) {
                // Property accesses count only when their object is $this, so $this->count matches
                // but $other->count does not.
                result += PsiTreeUtil.collectElementsOfType(file, FieldReference::class.java)
                    .filter { it.name == elementName && PhpLangUtil.isThisReference(it.classReference) }
            }
        } else {
            BladeSettings.getInstance(view.project)?.let {
                view.getAllPhpFiles().forEach { innerFile ->
                    result += PsiTreeUtil.collectElementsOfType(innerFile, Variable::class.java).filter { it.name == elementName }
                    if (isField) {
                        result += PsiTreeUtil.collectElementsOfType(innerFile, FieldReference::class.java)
                            .filter { it.name == elementName && PhpLangUtil.isThisReference(it.classReference) }
                    }
                }
            }
        }

        return result
    }

    fun findWireAttributeUsages(
        phpClass: PhpClass,
        elementName: String,
        isField: Boolean,
        element: PsiElement,
        livewireSettings: LivewireSettings,
        settings: LaravelIdeaSettings,
    ): List<PsiElement> {
        return livewireSettings.components.getComponentViews(phpClass, settings)
            .flatMap { findWireAttributeUsagesInView(it, isField, elementName, element, livewireSettings) }
    }

    private fun findWireAttributeUsagesInView(
        view: PsiFile,
        isField: Boolean,
        elementName: String,
        element: PsiElement,
        livewireSettings: LivewireSettings,
    ): List<PsiElement> {
        // Without a Blade HTML tree for the view there are no attributes to check, so the result
        // is empty.
        val xmlFile = view.viewProvider.getPsi(BladeHTMLLanguage.INSTANCE) ?: return emptyList()
        val attributes = PsiTreeUtil.collectElementsOfType(xmlFile, XmlAttribute::class.java).filter { it.name.startsWith("wire:") }
        if (attributes.isEmpty()) return emptyList()

        val result = mutableListOf<PsiElement>()

        // The value is lazy, so getComponentModelsForFile runs at most once per view, and only
        // when a model attribute is checked for a field.
        val models = lazy {
            livewireSettings.components.getComponentModelsForFile(view)
        }

        attributes.forEach { attribute ->
            val attrType = LivewireAttribute.create(attribute.name) ?: return@forEach
            val valueElement = attribute.valueElement ?: return@forEach
            val rawValue = attribute.value ?: return@forEach

            when {
                attrType == LivewireAttribute.MODEL && isField -> {
                    when {
                        // The value is first looked up in the model map and compared with the
                        // searched element. Failing that, a dotted path counts: for field form,
                        // the value form.email matches but formData does not.
                        models.value[rawValue]?.isEquivalentTo(element) == true -> result.add(valueElement)
                        rawValue.startsWith(elementName + ".") -> result.add(valueElement)
                    }
                }
                attrType == LivewireAttribute.METHOD && !isField -> {
                    // The method name must equal the first word of the value, as getFirstWord
                    // extracts it.
                    if (rawValue.getFirstWord() == elementName) result.add(valueElement)
                }
            }
        }

        return result
    }

}
