/*
 * Models a JavaScript reference chain rooted at `$wire`, such as `$wire.form.address`, as a
 * dot-separated path below the component, together with the PHP component class found for the
 * containing file. The companion find builds it by walking qualifiers back to `$wire`, and
 * addCompletions and getDeclarationTargets then branch on whether that path is empty. For the
 * root, names come from the component class through LivewireSettings and, when enabled, from the
 * Volt package's component info. For a nested path, getDeepClasses follows each segment's field
 * type through PhpIndex, and the public fields of the classes it ends on are used.
 */
package com.selvotec.plugin.blade.livewire.js

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.volt.LivewireVoltPackage
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.common.helpers.getPublicFields
import com.selvotec.plugin.common.lookups.LookupWithTextAddition
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.smartGoTo.IdeHelperMethodsAndFieldsGotoHandler
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import icons.LaravelIcons

class WireCall(
    private val reference: JSReferenceExpression,
    private val path: String = "",
    private val rootClass: PhpClass? = null,
) {

    /**
     * True for `$wire` itself, because getWirePath returns an empty path for it.
     */
    private val isRootCall: Boolean
        get() {
            return path.isEmpty()
        }

    fun addCompletions(set: CompletionResultSet, livewireSettings: LivewireSettings, complete: Complete = Complete.ALL) {
        if (isRootCall) {
            rootClass?.let {
                // Root models of the component class are offered as plain field lookups.
                livewireSettings.components.getComponentRootModelsByClass(it).forEach { field ->
                    set.addElement(SimpleLookup(field.key, LaravelIcons.phpField))
                }

                if (complete.completeMethods()) {
                    // Inside a /*wire*/ attribute, methods without parameters are completed without parentheses
                    val wireAttribute =
                        reference.containingFile?.firstChild.let { it is PsiComment && it.text == "/*wire*/" } == true
                    livewireSettings.components.getComponentMethodsByClass(it).forEach { method ->
                        if (wireAttribute && method.value.parameters.isEmpty()) {
                            set.addElement(SimpleLookup(method.key, LaravelIcons.phpMethod))
                        } else if (livewireSettings.components.isComputedMethod(method.value)) {
                            set.addElement(SimpleLookup(method.key, LaravelIcons.phpMethod))
                        } else {
                            set.addElement(MethodLookup(method.key))
                        }
                    }
                } else {
                    // With ONLY_FIELDS, computed methods are still offered, but as fields, since
                    // get/set reads them like properties.
                    livewireSettings.components.getComputedMethods(it).forEach { field ->
                        set.addElement(SimpleLookup(field, LaravelIcons.phpField))
                    }
                }
            }

            // Volt component info is consulted even when a root class was found, so both sources
            // contribute names.
            reference.project.getService(LivewireVoltPackage::class.java)?.let { livewireVoltPackage ->
                if (livewireVoltPackage.enabled()) {
                    val info = livewireVoltPackage.getComponentInfo(reference)
                    info.allFieldNames.forEach { field ->
                        set.addElement(SimpleLookup(field, LaravelIcons.phpField))
                    }

                    if (complete.completeMethods()) {
                        info.allMethods.forEach { methodName ->
                            set.addElement(MethodLookup(methodName))
                        }
                    }
                }
            }
        } else {
            // A nested path can resolve to several classes, so their public field names are merged
            // and deduplicated.
            getDeepClasses().flatMap { it.getPublicFields().map { field -> field.name } }.distinct().forEach {
                set.addElement(SimpleLookup(it))
            }
        }
    }

    fun getDeclarationTargets(fieldName: String): Array<PsiElement>? {
        if (isRootCall) {
            // Methods are looked up before fields, so a method and a field with the same name
            // resolve to the method.
            rootClass?.let { phpClass ->
                if (phpClass.findMethodByName(fieldName) != null) return arrayOf(phpClass.findMethodByName(fieldName)!!)
                if (phpClass.findFieldByName(fieldName, false) != null) return arrayOf(
                    phpClass.findFieldByName(
                        fieldName,
                        false
                    )!!
                )
            }

            reference.project.getService(LivewireVoltPackage::class.java)?.let { livewireVoltPackage ->
                if (livewireVoltPackage.enabled()) {
                    val info = livewireVoltPackage.getComponentInfo(reference)
                    info.getMethodElementByName(fieldName)?.let { return arrayOf(it) }
                    info.getFieldElement(fieldName)?.let { return arrayOf(it) }
                }
            }
        } else {
            // Each class the path resolves to contributes its own field of that name, if it has
            // one.
            val fields = getDeepClasses().mapNotNull { it.findFieldByName(fieldName, false) }
            if (fields.isEmpty()) return null

            // Sources found by the IDE helper handler take precedence; otherwise the fields
            // themselves are the targets.
            return IdeHelperMethodsAndFieldsGotoHandler.findFieldRealSources(fields) ?: fields.map { it as PsiElement }
                .toTypedArray()
        }

        // Reached for a root call when neither the class nor the Volt info declares the name.
        return null
    }

    private fun getDeepClasses(): List<PhpClass> {
        if (rootClass == null) {
            return emptyList()
        }

        val index = PhpIndex.getInstance(rootClass.project)
        val foundClasses = mutableListOf(rootClass)
        // For path `form.address`, field `form` is looked up on the root class, and foundClasses
        // is replaced by every class matching its type's FQN; `address` is then looked up in those
        // classes. Any missing field or unresolvable type empties the whole result.
        path.split('.').forEach { pathField ->
            val nextField = foundClasses
                .firstNotNullOfOrNull { it.findFieldByName(pathField, false) }
                ?.let { field -> field.type }
                ?: return emptyList()

            val possibleClassName = nextField.getPossibleClassFqn() ?: return emptyList()

            foundClasses.clear()
            foundClasses.addAll(index.getAnyByFQN(possibleClassName))
        }

        return foundClasses
    }

    /**
     * Renders as `name()`; "(" and ")" are the additions passed to LookupWithTextAddition.
     */
    private class MethodLookup(name: String) : LookupWithTextAddition(
        name,
        "(",
        ")"
    ) {
        override fun renderElement(presentation: LookupElementPresentation) {
            presentation.itemText = "$lookupString()"
            presentation.icon = LaravelIcons.phpMethod
        }
    }

    enum class Complete {
        ALL,
        ONLY_FIELDS;

        /**
         * ALL also completes methods; ONLY_FIELDS is what the get/set argument provider requests.
         */
        fun completeMethods() = this == ALL
    }

    companion object {
        /**
         * Returns null unless the chain reaches `$wire`. When no component class matches the file,
         * a call without rootClass is still returned, so that Volt info can supply names.
         */
        fun find(reference: JSReferenceExpression, livewireSettings: LivewireSettings): WireCall? {
            val path = getWirePath(reference) ?: return null

            // Completion runs on a copy of the file, so originalFile is used to find the real
            // component.
            val rootClass = reference.containingFile
                ?.originalFile
                ?.let {
                    livewireSettings.components.findComponentClassFromFile(it)
                } ?: return WireCall(reference = reference, path = path)

            return WireCall(reference = reference, path = path, rootClass = rootClass)
        }

        private fun getWirePath(reference: JSReferenceExpression, count: Int = 10): String? {
            // The count caps recursion at ten references; longer chains yield null.
            if (count <= 0) return null
            val referenceName = reference.referenceName ?: return null

            if (referenceName == "\$wire") {
                return ""
            }

            val qualifier = reference.qualifier as? JSReferenceExpression ?: return null
            // For `$wire.form.address`, the qualifier `$wire` yields "", then `form` gives "form",
            // and `address` gives "form.address".
            return getWirePath(qualifier, count - 1)?.addIfNotEmpty(".")?.plus(referenceName)
        }
    }
}
