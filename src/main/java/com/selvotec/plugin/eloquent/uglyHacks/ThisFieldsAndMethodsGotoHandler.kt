/*
 * Resolves go-to-declaration inside an Eloquent model for members accessed on $this, or through a
 * static call on the same class. The entry point checks the receiver and the model, then sends
 * method references and field references down separate paths. Both paths collect the member from
 * every class the PHP index holds under the model's FQN. When the ideHelperMethods setting is on,
 * they try to swap those results for the real sources.
 */
package com.selvotec.plugin.eloquent.uglyHacks

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.isCorrectFqn
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.extension.smartGoTo.IdeHelperMethodsAndFieldsGotoHandler
import com.selvotec.plugin.extension.smartGoTo.SmartGoToSettings

class ThisFieldsAndMethodsGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val memberReference = sourceElement.parent as? MemberReference ?: return null
        val phpClass = PsiTreeUtil.getParentOfType(memberReference, PhpClass::class.java) ?: return null
        // A reference is handled only when its receiver is $this or when it passes
        // checkStaticMethodReference.
        if (!PhpLangUtil.isThisReference(memberReference.classReference) && !checkStaticMethodReference(phpClass, memberReference)
        ) return null
        if (!phpClass.isEloquentModel())
            return null
        return when (memberReference) {
            is MethodReference -> processMethodReference(phpClass, memberReference)
            is FieldReference -> processFieldReference(phpClass, memberReference)
            else -> null
        }
    }


    private fun checkStaticMethodReference(phpClass: PhpClass, memberReference: MemberReference): Boolean {
        val methodReference = memberReference as? MethodReference ?: return false
        if (!methodReference.isStatic) return false
        // A receiver that is missing or is not a ClassReference counts as a match.
        val fqn = methodReference.classReference?.let { it as? ClassReference }?.fqn ?: return true
        // Otherwise the static call must name the enclosing class itself, or a name that
        // isCorrectFqn rejects.
        return fqn == phpClass.fqn || !fqn.isCorrectFqn()
    }

    private fun processMethodReference(phpClass: PhpClass, methodReference: MethodReference): Array<PsiElement>? {
        // An empty result returns null from the whole method through the inline ifEmpty lambda.
        val methods =
            processMemberReference(phpClass, methodReference) {
                it.findMethodByName(methodReference.name)
            }
                .ifEmpty { return null }
        // A missing settings instance is treated the same as the option being off.
        if (SmartGoToSettings.getInstance()?.ideHelperMethods != true)
            return methods.toTypedArray()
        // If no real sources are found, the index results are returned unchanged.
        return IdeHelperMethodsAndFieldsGotoHandler.findMethodRealSources(methods) ?: methods.toTypedArray()
    }

    private fun processFieldReference(phpClass: PhpClass, methodReference: FieldReference): Array<PsiElement>? {
        // The false argument looks up a field, not a class constant.
        val methods =
            processMemberReference(phpClass, methodReference) { it.findFieldByName(methodReference.name, false) }
                .ifEmpty { return null }
        if (SmartGoToSettings.getInstance()?.ideHelperMethods != true)
            return methods.toTypedArray()
        return IdeHelperMethodsAndFieldsGotoHandler.findFieldRealSources(methods) ?: methods.toTypedArray()
    }

    private inline fun <T> processMemberReference(
        phpClass: PhpClass,
        memberReference: MemberReference,
        map: (PhpClass) -> T?
    ): List<T> {
        // getAnyByFQN can return several classes for one FQN, so every definition is searched and
        // those lacking the member are dropped.
        return PhpIndex.getInstance(memberReference.project).getAnyByFQN(phpClass.fqn)
            .mapNotNull { map(it) }
    }
}
