/*
 * Reads the macro list of the spatie collection macros package from indexed PHP sources and turns
 * it into macro calls on the Laravel Collection class. It finds the package's service provider,
 * takes the array returned by its macros() method, and maps each macro name to a mixin class. The
 * closure returned by that class's __invoke becomes a RawMacroCall. getPackageMacroCalls wraps
 * this in a PackageCalls object, and because macroCalls is a getter, every getCalls call rescans
 * the index.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.components.Service
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.selvotec.plugin.common.helpers.getStringKeyValues
import com.selvotec.plugin.helperCodeGeneration.macro.PackageCalls
import com.selvotec.plugin.helperCodeGeneration.macro.RawMacroCall
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class SpatieCollectionMacrosPackage : BasePackageSupport() {
    override val name = "spatie/laravel-collection-macros"

    override val description = PackageDescription(
        url = "https://github.com/spatie/laravel-collection-macros",
        text = "A set of convenient Collection class macros.",
        supportString = "<b>Laravel Idea</b> adds these macros to the helper code."
    )

    /**
     * The PsiManager argument is ignored, since the lookup goes through PhpIndex on this service's
     * project.
     */
    fun getPackageMacroCalls(): PackageCalls {
        return object : PackageCalls {
            override fun getCalls(psiManager: PsiManager): List<RawMacroCall> {
                return macroCalls
            }
        }
    }

    /**
     * Any broken link yields an empty list: no provider class, no macros() method, no return
     * statement, or a return value that is not an array literal. Only the first class indexed
     * under the provider's name is used.
     */
    val macroCalls: List<RawMacroCall>
        get() = PhpIndex.getInstance(project)
            .getClassesByFQN("\\Spatie\\CollectionMacros\\CollectionMacroServiceProvider")
            .firstOrNull()
            ?.findOwnMethodByName("macros")
            ?.let { PsiTreeUtil.findChildOfType(it, PhpReturn::class.java) }
            ?.firstPsiChild
            ?.let { it as? ArrayCreationExpression }
            ?.let { creation ->
                creation.getStringKeyValues()
                    .mapNotNull {
                        val macroName = it.key
                        val mixinClassName = it.value
                        val index = PhpIndex.getInstance(project)
                        // Macros whose mixin class cannot be found in the index are dropped.
                        val mixinClass = index.getClassesByFQN(mixinClassName)
                            .firstOrNull() ?: return@mapNotNull null
                        mixinClass.findOwnMethodByName("__invoke")
                            ?.let {
                                // This expects __invoke to return a closure directly: the first
                                // child of the return's first child must be a Function, otherwise
                                // the macro is dropped.
                                PsiTreeUtil.findChildOfType(it, PhpReturn::class.java)
                                    ?.firstPsiChild
                                    ?.firstPsiChild
                                    ?.let { it as? Function }
                            }
                            ?.let {
                                // The mixin class's FQN is passed along with the closure, while
                                // the macro is attached to Collection.
                                RawMacroCall.create(
                                    "\\Illuminate\\Support\\Collection",
                                    macroName,
                                    it,
                                    index,
                                    fqn = mixinClass.fqn,
                                    defaultType = "mixed"
                                )
                            }

                    }

            } ?: emptyList()
}
