/*
 * Finds the Livewire component that a test chain refers to and exposes its fields or methods for
 * completion. Starting from a method reference, the code walks back through the receiver chain,
 * and through variables holding earlier calls, until it reaches a test or livewire call whose
 * first string argument names the component. That name is resolved to a PHP class, either directly
 * as a fully qualified name or through the Blade component manager, or to a Volt view file when
 * Volt support is enabled. Both public entry points return null while Livewire settings are
 * missing or disabled.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.lang.psi.elements.AssignmentExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.completion.componentParts.LivewireComponentClassMethods
import com.selvotec.plugin.blade.livewire.completion.componentParts.LivewireComponentClassParameters
import com.selvotec.plugin.blade.livewire.volt.LivewireVoltPackage
import com.selvotec.plugin.blade.livewire.volt.VoltComponentInfoVisitor
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

object LivewireTestingClassWrapper {
    /**
     * Also returns null when no component can be resolved from the chain.
     */
    fun getComponentParameters(methodReference: MethodReference): BladeComponentParameters? {
        val settings = LivewireSettings.getInstance(methodReference.project) ?: return null
        if (!settings.enabled()) {
            return null
        }

        val componentSource = getComponentSource(methodReference)
        return componentSource?.getFields()
    }

    /**
     * Same guard and lookup as getComponentParameters, but returns the component's methods instead
     * of its fields.
     */
    fun getComponentMethods(methodReference: MethodReference): BladeComponentParameters? {
        val settings = LivewireSettings.getInstance(methodReference.project) ?: return null
        if (!settings.enabled()) {
            return null
        }

        val componentSource = getComponentSource(methodReference)
        return componentSource?.getMethods()
    }

    private fun getComponentSource(methodReference: MethodReference): ComponentSource? {
        val name = getComponentName(methodReference) ?: return null
        val project = methodReference.project

        // A backslash marks a fully qualified class name such as App\Livewire\Counter. If the
        // index has no such class, the name still goes to the component manager below.
        if (name.contains("\\")) {
            val pc = PhpIndex.getInstance(project).getClassesByFQN(name).firstOrNull()
            if (pc != null) {
                return LivewireClassSource(pc)
            }
        }

        val componentManager = LaravelIdeaSettings.getInstance(project).bladeComponentManager ?: return null
        // A missing manager and a null source list both end the lookup with no result.
        val sources = componentManager.getBladeComponentSources(name, null) ?: return null

        // class
        sources.filterIsInstance<PhpClass>().firstOrNull()?.also { return LivewireClassSource(it) }

        // volt
        val voltSupport = project.getService(LivewireVoltPackage::class.java)?.takeIf { it.enabled() }
        val viewSource = sources.filterIsInstance<BladeFileImpl>().firstOrNull()

        // A Volt view is used only when no PHP class was among the sources, Volt support is
        // enabled, and a Blade file was found.
        if (voltSupport != null && viewSource != null) {
            return VoltFileClassSource(voltSupport.getComponentInfo(viewSource))
        }

        return null
    }

    /**
     * Follows receivers backwards from the given call. depth bounds the walk: each chained call
     * costs 1 and each hop through a variable costs 3. With the default of 25, the depths run 25,
     * 22, …, 1, which allows eight variable hops before the next call returns null.
     */
    private fun getComponentName(methodReference: MethodReference, depth: Int = 25): String? {
        if (depth <= 0) {
            return null
        }

        // If the test argument has no string value, null is returned and the walk does not go
        // further back.
        if (methodReference.name == "test" &&
            methodReference.parameters.isNotEmpty() &&
            Livewire.livewireFacadeCondition.accept(MethodReferenceCompletionContext(methodReference))
        ) {
            return methodReference.parameters[0].getStringValue()?.value
        }

        // Otherwise the receiver decides the next step: a chained method call, a function call, or
        // a variable. Any other receiver ends the walk.
        when (val expression = methodReference.classReference) {
            is MethodReference -> {
                // A livewire method with arguments names the component. Any other method means
                // stepping one call further back.
                if (expression.name == "livewire" && expression.parameters.isNotEmpty()) {
                    return expression.parameters[0].getStringValue()?.value
                } else {
                    return getComponentName(expression, depth - 1)
                }
            }

            is FunctionReferenceImpl -> {
                // A livewire function without arguments, or any other function, falls through to
                // null.
                if (expression.name == "livewire" && expression.parameters.isNotEmpty()) {
                    return expression.parameters[0].getStringValue()?.value
                }
            }

            is Variable -> {
                // A variable is followed to the call assigned to it. For example, $c =
                // Livewire::test('counter') followed by $c->set(...) resolves through that
                // assignment.
                val methodRef = getVariableAssignedValue(expression)
                return if (methodRef != null) getComponentName(methodRef, depth - 3) else null
            }
        }
        return null
    }

    /**
     * Resolves the variable to its declaration and returns the assigned value only when it is a
     * method call. An unresolved variable, or any other assigned value, gives null.
     */
    private fun getVariableAssignedValue(variable: Variable): MethodReference? {
        val resolved = variable.reference?.resolve()?.parent
        if (resolved is AssignmentExpression) {
            return resolved.value as? MethodReference?
        }
        return null
    }

    /**
     * Common view over class-based and Volt components, so getComponentParameters and getMethods
     * need not know which kind they got.
     */
    private interface ComponentSource {
        fun getFields(): BladeComponentParameters?
        fun getMethods(): BladeComponentParameters?
    }

    private class LivewireClassSource(private val phpClass: PhpClass) : ComponentSource {
        override fun getFields(): BladeComponentParameters {
            return LivewireComponentClassParameters(phpClass)
        }

        override fun getMethods(): BladeComponentParameters {
            return LivewireComponentClassMethods(phpClass)
        }
    }

    /**
     * Adapts a Volt component's collected info to the same interface, querying the info on each
     * call.
     */
    private class VoltFileClassSource(private val info: VoltComponentInfoVisitor) : ComponentSource {
        override fun getFields(): BladeComponentParameters {
            return object : BladeComponentParameters {
                override fun all(): Set<String> = info.allFieldNames

                override fun getElementByName(parameterName: String): PsiElement? {
                    return info.getFieldElement(parameterName)
                }
            }
        }

        override fun getMethods(): BladeComponentParameters {
            return object : BladeComponentParameters {
                override fun all(): Set<String> = info.allMethods

                override fun getElementByName(parameterName: String): PsiElement? {
                    return info.getMethodElementByName(parameterName)
                }
            }
        }

    }
}
