/*
 * Adds Livewire support to HTML editing in Blade templates. It registers the Livewire component
 * prefix and "wire" as document namespaces, and only for files whose names end in ".blade.php"
 * while Livewire settings are enabled. Static helpers resolve go-to targets and offer completions
 * for Livewire attribute values. Model names come first from an enabled Volt package service and
 * then from the component models tied to the Blade file. Method names are found on the component
 * class for that file.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlDocument
import com.intellij.xml.HtmlXmlExtension
import com.selvotec.plugin.blade.bladeX.getBladeFileForInjectedElement
import com.selvotec.plugin.blade.livewire.volt.LivewireVoltPackage
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

import icons.LaravelIcons

class LivewireXmlExtension : HtmlXmlExtension() {

    override fun getNamespacesFromDocument(parent: XmlDocument, declarationsExist: Boolean): Array<Array<String>> {
        val project = parent.project
        // Falls back to "livewire" when the settings service is absent or has no namespace set.
        val componentNamespace = LivewireSettings.getInstance(project)?.componentNamespace ?: "livewire"
        val ss: Array<Array<String>> = arrayOf(
            arrayOf(
                componentNamespace,
                "wire"
            )
        )
        // The parent result may be null or hold null rows, so both are dropped; the Livewire entry
        // always stays first.
        val extra = super.getNamespacesFromDocument(parent, declarationsExist)?.filterNotNull()?.toTypedArray() ?: arrayOf<Array<String>>()
        return ss + extra
    }

    override fun isAvailable(file: PsiFile): Boolean {

        val instance = LivewireSettings.getInstance(file.project)

        // Example: "form.blade.php" passes; "form.php" fails even with Livewire enabled.
        if (null != instance && instance.enabled() && file.name.endsWith(".blade.php")) {
            return true;
        }

        return false;
    }

    companion object {

        fun getAttributeValueGoToTargets(
            attributeName: String,
            settings: LaravelIdeaSettings,
            livewireSettings: LivewireSettings,
            xmlAttributeValue: XmlAttributeValue,
        ): Array<PsiElement>? {

            if (!livewireSettings.enabled()) {
                return null
            }

            // Values outside a Blade file have no component to resolve against.
            val bladeFile = getBladeFileForInjectedElement(xmlAttributeValue) ?: return null;
            val name = xmlAttributeValue.value
            val attribute = LivewireAttribute.create(attributeName)

            if (attribute == LivewireAttribute.MODEL) {
                // Because processVolt is inline, the return inside the block leaves
                // getAttributeValueGoToTargets directly. A Volt field therefore wins over a
                // component model with the same name.
                processVolt(settings.project) {
                    val fieldElement = it.getComponentInfo(xmlAttributeValue).getFieldElement(name)
                    if (fieldElement != null) {
                        return arrayOf(fieldElement)
                    }
                }

                val element = livewireSettings.components.getComponentModelsForFile(bladeFile)[name]

                return if (element != null) {
                    arrayOf(element);
                } else {
                    null
                }
            }

            if (attribute == LivewireAttribute.METHOD) {
                // Without a component class for this file, or without a matching method, control
                // falls through to the final null.
                val pc = livewireSettings.components.findComponentClassFromFile(bladeFile)
                if (pc != null) {
                    // The method name is taken from only the first word of the value, as
                    // getFirstWord returns it.
                    val method = pc.findMethodByName(
                        name.getFirstWord()
                    )
                    if (method != null) {
                        return arrayOf(method)
                    }
                }
            }

            // Attribute kinds other than model and method get no targets.
            return null
        }

        fun addAttributeValueCompletions(
            attributeName: String,
            xmlAttribute: XmlAttribute,
            settings: LaravelIdeaSettings,
            livewireSettings: LivewireSettings,
            result: CompletionResultSet
        ): Unit {

            if (!livewireSettings.enabled()) {
                return
            }

            // Uses originalFile so the lookup runs against the real file rather than the copy that
            // completion works on.
            val bladeFile = getBladeFileForInjectedElement(xmlAttribute)?.originalFile ?: return

            when (LivewireAttribute.create(attributeName)) {
                LivewireAttribute.MODEL -> {
                    val models: MutableList<String> = mutableListOf()

                    // Volt fields are added before component models, so they come first in the
                    // list.
                    processVolt(settings.project) {
                        models.addAll(it.getComponentInfo(xmlAttribute).allFieldNames)
                    }

                    models.addAll(livewireSettings.components.getComponentModelsForFile(bladeFile).keys)

                    // distinct keeps a name once when both Volt and the component class provide
                    // it.
                    result.addAllElements(
                        models
                                .distinct()
                                .map { name -> SimpleLookup(name, LaravelIcons.livewire) }
                    )
                }

                // Offers a fixed set of three attribute names, whatever the component contains.
                LivewireAttribute.HTML_ATTRIBUTE -> {
                    result.addAllElements(
                        listOf(
                            SimpleLookup("disabled", LaravelIcons.livewire),
                            SimpleLookup("readonly", LaravelIcons.livewire),
                            SimpleLookup("hidden", LaravelIcons.livewire),
                        )
                    )
                }

                else -> {

                }
            }
        }

        // Runs the block only when the Volt package service exists and is enabled
        private inline fun processVolt(project: Project, process: (LivewireVoltPackage) -> Unit) {
            val volt = project.getService(LivewireVoltPackage::class.java)
            // The block runs at most once, and only while the service reports itself enabled.
            if (volt != null && volt.enabled()) {
                process(volt)
            }
        }
    }
}
