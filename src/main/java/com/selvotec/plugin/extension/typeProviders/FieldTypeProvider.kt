/*
 * Supplies types for $this->field and $this->pull('name') inside Livewire component classes. It
 * returns signatures that name the enclosing class's member, and the PHP plugin resolves those
 * further. getType first runs a chain of checks: plugin settings, the variable-types option, the
 * Livewire setting, a $this receiver and a Livewire directory in the file path. getBySignature and
 * complete both return null, so this provider only emits signatures and never resolves them
 * itself.
 */
package com.selvotec.plugin.extension.typeProviders

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class FieldTypeProvider : PhpTypeProvider4 {
    override fun getKey(): Char {
        return '\u8599'
    }

    override fun getBySignature(
        expression: String?,
        visited: Set<String?>?,
        depth: Int,
        project: Project?
    ): Nothing? {
        return null
    }

    override fun getType(reference: PsiElement?): PhpType? {
        if (reference !is MemberReference) {
            return null
        }

        val settings = LaravelIdeaSettings.getInstance(reference.project)
        if (settings.disabled()) {
            return null
        }

        if (!settings.phpTypes.variables) {
            return null
        }

        val livewireSettings = LivewireSettings.getInstance(reference.project) ?: return null
        if (!livewireSettings.enabled()) {
            return null
        }

        val classReference = reference.classReference
        // Only references made through $this qualify. Other receivers, static calls and chained
        // results return null.
        if ((classReference as? Variable)?.name != "this") {
            return null
        }

        // The original file keeps its path for in-memory copies. Both capitalisations of the
        // directory match, for example /app/Livewire/Counter.php.
        val path = reference.containingFile?.originalFile?.virtualFile?.path
        if (path == null || (!path.contains("/Livewire/") && !path.contains("/livewire/"))) {
            return null
        }

        // Uses the nearest class that encloses the reference. A reference outside any class gets
        // no type.
        val phpClass = PsiTreeUtil.getParentOfType(reference, PhpClass::class.java) ?: return null

        if (reference is FieldReference) {
            val fieldName = reference.name ?: return null

            // For $this->count in \App\Livewire\Counter, this yields
            // #M#C\App\Livewire\Counter.count.
            return PhpType().add("#M#C${phpClass.fqn}.${fieldName}")
        }

        if (reference is MethodReference && reference.name == "pull") {
            // Only a static string first argument is used. pull($name) with a non-constant value
            // gets no type.
            val propertyName = reference.getParameter(0).getStaticStringValue() ?: return null

            // For pull('count') in \App\Livewire\Counter, this yields
            // #P#C\App\Livewire\Counter.count.
            return PhpType().add("#P#C${phpClass.fqn}.${propertyName}")
        }

        return null
    }

    override fun complete(expression: String, project: Project): PhpType? {
        return null
    }
}
