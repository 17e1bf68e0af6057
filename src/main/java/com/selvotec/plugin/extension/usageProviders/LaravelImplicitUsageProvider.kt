/*
 * Tells the IDE that some PHP classes and their members count as used even with no reference to
 * them. isImplicitUsage maps a member to its containing class and drops classes that are not real.
 * It then accepts a class by a naming convention (Policy, Factory, Listener) or by inheritance
 * from a fixed list of base classes. isImplicitRead and isImplicitWrite always return false.
 */
package com.selvotec.plugin.extension.usageProviders

import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.helpers.isReal
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class LaravelImplicitUsageProvider : ImplicitUsageProvider {

    /**
     * Subclasses of these base classes, and their members, are treated as used. The Livewire entry
     * is read from LivewireSettings when the provider is created.
     */
    private val implicitClasses = setOf(
        "\\Illuminate\\Console\\Command",
        "\\Illuminate\\View\\Component",
        LivewireSettings.componentClass.value,
        "\\League\\Fractal\\TransformerAbstract",
        "\\Illuminate\\Database\\Migrations\\Migration"
    )

    // Only members of these classes are treated as implicitly used, not the classes themselves
    private val classesForImplicitMembers = setOf(
        "\\Illuminate\\Notifications\\Notification"
    )

    override fun isImplicitUsage(element: PsiElement): Boolean {
        if (LaravelIdeaSettings.getInstance(element.project).disabled()) {
            return false
        }

        // A class member is judged by its containing class. Any other element, or a member with no
        // containing class, yields false.
        val pc = when (element) {
            is PhpClass -> element
            is PhpClassMember -> element.containingClass
            else -> null
        } ?: return false

        if (!pc.isReal()) {
            return false
        }

        val fqn = pc.fqn

        if (fqn.endsWith("Policy") && fqn.contains("\\Policies\\")) {
            return true
        }

        if (fqn.endsWith("Factory") && fqn.contains("\\Factories\\")) {
            return true
        }

        // Unlike the two checks above, either condition alone is enough: both \App\Listeners\Foo
        // and \App\FooListener match.
        if ((fqn.endsWith("Listener") || fqn.contains("\\Listeners\\"))) {
            return true
        }

        // The Notification base is added only for members, so for a Notification subclass this
        // returns true for its members but not for the class itself.
        return pc.isExtends(
            implicitClasses
                .plus(
                    if (element is PhpClassMember) classesForImplicitMembers else emptySet()
                )
        )
    }

    override fun isImplicitRead(element: PsiElement) = false
    override fun isImplicitWrite(element: PsiElement) = false
}
