/*
 * Walks a service provider class's PSI tree and appends a ConfigFile to result for each recognised
 * config registration call. mergeConfigFrom supplies both the path and the name. hasConfig and
 * hasConfigFile supply only names, from an array, a single string or, with no argument, a package
 * name, and their paths are built from the provider file's in-project path.
 */
package com.selvotec.plugin.config

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.packages.getSpatieToolPackageName
import com.lorlalin.plugin_pack.strings.getParsedFilePath

class ServiceProviderConfigFilesVisitor(
    private val result: MutableList<ConfigFile>,
    private val laravelConfig: LaravelConfig,
    private val phpClass: PhpClass
) : PsiRecursiveElementWalkingVisitor() {
    override fun visitElement(methodReference: PsiElement) {
        // Other elements are only descended into.
        if (methodReference !is MethodReference) {
            super.visitElement(methodReference)
            return
        }

        // $this->mergeConfigFrom(__DIR__.'/../config/filament.php', 'filament');
        // filament is config name, the path we can get path relative to this service provider

        when (methodReference.name) {
            "hasConfig", "hasConfigFile", "mergeConfigFrom" -> {
                val parameters = methodReference.parameters

                if (methodReference.name == "mergeConfigFrom") {
                    // Both the path and the config name are needed; returning here also skips this
                    // call's children.
                    if (parameters.size < 2) {
                        return
                    }

                    // If either argument does not resolve to a string, the call is dropped and its
                    // children are not visited.
                    val path = parameters[0].getStringValue(getConfigStringValueResolver()) ?: return
                    val configName = parameters[1].getStringValue(getConfigStringValueResolver()) ?: return

                    result.add(
                        ConfigFile(
                            configName.value,
                            path.value.getParsedFilePath()
                        )
                    )

                    super.visitElement(methodReference)
                    return
                }

                val parameter = methodReference.getParameter(0)

                val configFileNames = when (parameter) {
                    is ArrayCreationExpression -> parameter.getStringValues(getConfigStringValueResolver()).map { it.value }
                    // With no first argument the name comes from getSpatieToolPackageName, and a
                    // null name yields an empty list.
                    null -> listOfNotNull(getSpatieToolPackageName(methodReference))

                    else -> listOfNotNull(parameter.getStringValue(getConfigStringValueResolver())?.value)
                }

                if (configFileNames.isEmpty()) {
                    return
                }

                // If the provider file has no in-project path, the names are dropped and children
                // are not visited.
                val serviceProviderPath = laravelConfig.settings.getInProjectPath(phpClass.containingFile)
                    ?: return

                // Each path goes up two levels from the provider file's path into config. For
                // example, src/Providers/X.php with name tool gives
                // src/Providers/X.php/../../config/tool.php before getParsedFilePath processes it.
                result.addAll(configFileNames.map {
                    ConfigFile(
                        it,
                        "$serviceProviderPath/../../config/$it.php".getParsedFilePath()
                    )
                })
            }

            else -> {}
        }

        super.visitElement(methodReference)
    }
}
