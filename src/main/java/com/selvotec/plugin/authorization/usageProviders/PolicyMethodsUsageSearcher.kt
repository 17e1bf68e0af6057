/*
 * Extends Find Usages for a method whose containing class the authorization settings treat as a
 * policy, reporting string literals that name it as an ability for the policy's model. Inside a
 * synchronous read action it resolves the settings, the class and the model FQN. It then searches
 * for the method name, and for its kebab-case form when that differs. Every match from
 * findAllPolicies is wrapped as a usage and handed to the processor.
 */
package com.selvotec.plugin.authorization.usageProviders

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.common.helpers.isReal
import com.selvotec.plugin.common.threading.runReadActionSync
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.lorlalin.plugin_pack.strings.fromCamelToKebabCase

class PolicyMethodsUsageSearcher : CustomUsageSearcher() {
    override fun processElementUsages(
        element: PsiElement,
        processor: Processor<in Usage>,
        options: FindUsagesOptions
    ) {
        // Only PHP methods are handled; any other element adds no usages.
        if (element !is Method) return

        runReadActionSync {
            // Each early return below ends the search without reporting anything, e.g. when
            // settings are missing or the class is not real.
            val settings = element.laravelSettings() ?: return@runReadActionSync
            val phpClass = element.containingClass?.takeIf { it.isReal() } ?: return@runReadActionSync
            if (!settings.authorization.looksLikePolicy(phpClass, settings)) return@runReadActionSync

            // Parameter index 1 is the method's second parameter; its type gives the model FQN,
            // otherwise the policies provider maps the policy FQN, and with neither nothing is
            // searched.
            val modelFqn = element.getParameter(1)?.type?.getPossibleClassFqn()
                ?: settings.authorization.getPoliciesProvider(settings).getModelFqn(phpClass.fqn)
                ?: return@runReadActionSync

            val policyName = element.name
            searchForPolicyName(policyName, modelFqn, processor, settings)

            val kebabPolicyName = policyName.fromCamelToKebabCase()
            // The second search runs only when the converted name differs, so one literal is not
            // searched twice.
            if (policyName != kebabPolicyName)
                searchForPolicyName(kebabPolicyName, modelFqn, processor, settings)

        }
    }

    private fun searchForPolicyName(
        policyName: String,
        modelFqn: String,
        processor: Processor<in Usage>,
        settings: LaravelIdeaSettings
    ) {
        // The word search in literals covers allScope, so library files are included as well as
        // project files.
        PsiSearchHelper.getInstance(settings.project).processAllFilesWithWordInLiterals(
            policyName,
            GlobalSearchScope.allScope(settings.project)
        ) { file ->
            if (file is PhpFile)
                settings.authorization.findAllPolicies(file, policyName, modelFqn).forEach {
                    processor.process(UsageInfo2UsageAdapter(UsageInfo(it)))
                }
            else {
                // Non-PHP files are scanned only when Blade settings exist; each PHP file that
                // getAllPhpFiles returns for them is checked the same way.
                val bladeSettings = BladeSettings.getInstance(file.project)
                if (bladeSettings != null) {
                    file.getAllPhpFiles().forEach {
                        settings.authorization.findAllPolicies(it, policyName, modelFqn).forEach {
                            processor.process(UsageInfo2UsageAdapter(UsageInfo(it)))
                        }
                    }
                }
            }

            // Returning true keeps the search going over the remaining files; the processor's own
            // return value is ignored.
            true
        }
    }
}
