/*
 * Supplies PHP types for package-specific expressions, but only when the project's
 * package-specific type setting is on. getType checks Filament first, then Dusk, and returns the
 * first type it finds. Filament covers resource variables such as $record, $livewire and
 * $component, and the global search query method. Some $record types cannot be known yet, so
 * getType returns a deferred signature starting with "#" and the provider key, and complete later
 * splits it and resolves the model through Filament helpers. Dusk covers browser calls and closure
 * parameters, typing them as the generated helper class joined with Browser.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.packages.dusk.DuskHelperCodeGenerator
import com.selvotec.plugin.packages.dusk.DuskPackage
import com.selvotec.plugin.packages.filament.Filament
import com.selvotec.plugin.packages.filament.FilamentPackage

class PackagesTypeProvider : PhpTypeProvider4 {
    /**
     * The same key is put into deferred signatures by getType and removed by complete, so both
     * must use this value.
     */
    override fun getKey(): Char = '\u8597'

    override fun getType(element: PsiElement): PhpType? {
        val settings = element.laravelSettings() ?: return null
        if (!settings.phpTypes.packageSpecific) return null

        val filamentPackage = settings.project.getService(FilamentPackage::class.java)
        // Filament types are tried only when its service exists and reports itself enabled.
        if (filamentPackage != null && filamentPackage.enabled()) {
            if (element is Variable) {
                when (element.name) {
                    "record" -> {
                        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)
                        if (phpClass != null) {
                            // Inside a class that looks like a resource, $record takes the class
                            // named by the static string default of the class's own "model" field.
                            if (Filament.looksLikeFilamentResource(phpClass.fqn)) {
                                val modelField = phpClass.findOwnFieldByName("model", false)
                                if (modelField != null) {
                                    modelField.defaultValue?.getStaticStringValue()?.let {
                                        return PhpType().add(it.getNormalizedNamespace())
                                    }
                                }
                            }
                        }
                        // Reached when the resource branch found no static model value or the
                        // class is not a resource. Any class with a base resource gets a deferred
                        // signature instead.
                        val phpClass1 = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)
                        if (phpClass1 != null) {
                            val baseResourceFqn = Filament.getBaseResourceFqn(element.project, phpClass1.fqn)
                            if (baseResourceFqn != null) {
                                // With base "\\App\\PostResource" and relationship "comments", the
                                // signature is "#<key>\\App\\PostResource%comments". A missing or
                                // non-static relationship leaves the part after '%' empty.
                                val relationField = phpClass1.findOwnFieldByName("relationship", false)
                                // Signature is resolved later in complete()
                                return PhpType().add("#$key$baseResourceFqn%${relationField?.defaultValue?.getStaticStringValue() ?: ""}")
                            }
                        }
                    }

                    "livewire" -> {
                        // Outside Filament classes, $livewire and $component are left untyped
                        // here.
                        if (Filament.isInFilamentClass(element)) {
                            return PhpType().add(LivewireSettings.componentClass.value)
                        }
                    }

                    "component" -> {
                        if (Filament.isInFilamentClass(element)) {
                            return PhpType().add("\\Filament\\Forms\\Components\\Component")
                        }
                    }
                }
            } else if (element is MethodReference) {
                // The global search query is typed as the query builder class for the resource's
                // model.
                if (element.name == "getGlobalSearchEloquentQuery") {
                    val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)
                    if (phpClass != null) {
                        if (Filament.looksLikeFilamentResource(phpClass.fqn)) {
                            val modelField = phpClass.findOwnFieldByName("model", false)
                            if (modelField != null) {
                                modelField.defaultValue?.getStaticStringValue()?.let {
                                    return PhpType().add(EloquentSpecificClasses.getQueryBuilderFqn(it.getNormalizedNamespace()))
                                }
                            }
                        }
                    }
                }
            }
        }

        // Dusk is reached only if no Filament branch returned a type.
        val duskPackage = settings.project.getService(DuskPackage::class.java)
        if (duskPackage != null && duskPackage.enabled()) {
            if (duskPackage.generateHelperCode) {
                if (element is MethodReference) {
                    // The receiver must be a variable named browser or be typed as Dusk's Browser.
                    // A missing receiver or an untyped first argument ends getType with null.
                    if (element.name in arrayOf("visit", "component")) {
                        val classReference = element.classReference ?: return null
                        if ((classReference as? Variable)?.name == "browser" || classReference.type.getPossibleClassFqn() == "\\Laravel\\Dusk\\Browser") {
                            val parameter = element.getParameter(0) as? PhpTypedElement ?: return null
                            parameter.type.getPossibleClassFqn()?.let {
                                // The result is a union, so members of both the generated helper
                                // and Browser resolve.
                                return PhpType().add(DuskHelperCodeGenerator.getHelperFqn(it.toFqn()).value).add("\\Laravel\\Dusk\\Browser")
                            }
                        }
                    }
                }

                if (element is Variable) {
                    if (element.name == "browser") {
                        val closure = PsiTreeUtil.getParentOfType(element, Function::class.java) ?: return null
                        // The enclosing closure must declare its own browser parameter, and the
                        // nearest enclosing method call must be with or within.
                        if (closure.isClosure && closure.parameters.any { it.name == "browser" }) {
                            val macroCall = PsiTreeUtil.getParentOfType(closure, MethodReference::class.java) ?: return null
                            if (macroCall.name?.let { it in arrayOf("with", "within") } == true) {
                                // The first argument of that call picks which generated helper
                                // class the browser gets.
                                val parameter = macroCall.getParameter(0) as? PhpTypedElement ?: return null
                                parameter.type.getPossibleClassFqn()?.let {
                                    return PhpType().add(DuskHelperCodeGenerator.getHelperFqn(it.toFqn()).value).add("\\Laravel\\Dusk\\Browser")
                                }
                            }
                        }
                    }
                }
            }
        }

        // No package rule matched this element.
        return null
    }

    /**
     * Signatures are never resolved through this method; deferred ones go through complete.
     */
    override fun getBySignature(expression: String?, visited: MutableSet<String>?, depth: Int, project: Project?): Nothing? = null

    override fun complete(expression: String, project: Project): PhpType? {
        // Only exactly two parts are accepted. "#<key>\\App\\PostResource%comments" splits into
        // the base and "comments", which resolves the relation manager's model. "...PostResource%"
        // leaves an empty relation, so the resource's own model is used.
        val parts = expression.removePrefix("#$key").split('%')
        if (parts.size == 2) {
            val (baseFqn, relationName) = parts
            if (relationName.isNotEmpty()) {
                return Filament.getRelationManagerModelFqn(project, baseFqn, relationName)?.let { PhpType().add(it) }
            }

            return Filament.getResourceModelFqn(project, baseFqn)?.let { PhpType().add(it) }
        }

        return null
    }
}
