/*
 * Records Faker provider registrations: when a call's receiver type mentions the Faker namespace,
 * the class of its first argument is resolved, and prefix plus that class name is added to the
 * shared calls list together with the call. Nothing is added when the Faker package service is
 * missing or disabled.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.packages.faker.FakerPackage
import com.selvotec.plugin.packages.models.PackageSupport

class FakerAddProviderCustomMethod : CustomMethod("fakerProvider|") {
    fun process(
        methodReference: MethodReference,
        calls: MutableList<Pair<String, PsiElement>>
    ) {
        val fakerPackage = methodReference.project.getService(FakerPackage::class.java) as? PackageSupport ?: return
        if (!fakerPackage.enabled()) {
            return
        }
        // only calls on Faker classes
        if (methodReference.classReference?.type?.types?.any {
                it.contains("\\Faker\\")
            } != true) {
            return
        }

        val argument = methodReference.getParameter(0)
        // If the first argument is missing, untyped, or has no resolvable class, nothing is
        // recorded.
        val argumentClass = (argument as? PhpTypedElement)?.type?.getPossibleClassFqn() ?: return

        // The built-in Lorem and Internet providers are skipped, so only other providers get keys.
        when (argumentClass) {
            "\\Faker\\Provider\\Lorem" -> return
            "\\Faker\\Provider\\Internet" -> return
        }

        calls.add("$prefix$argumentClass" to methodReference)
    }
}
