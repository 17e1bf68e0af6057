/*
 * Renames a trait's own boot<name> and initialize<name> methods along with the trait, where name
 * is derived from the trait's FQN. The base preparation runs first, and the extra entries then go
 * into the shared allRenames map; the boot method is added only when it is static.
 */
package com.selvotec.plugin.extension.refactoring

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.refactoring.rename.PhpRenamePsiElementProcessor
import com.selvotec.plugin.common.getClassNameFromFqn

class LaravelTraitRenameProcessor : PhpRenamePsiElementProcessor() {

    override fun canProcessElement(element: PsiElement): Boolean {
        return element is PhpClass && element.isTrait
    }

    override fun prepareRenaming(element: PsiElement, newName: String, allRenames: MutableMap<PsiElement, String>) {
        super.prepareRenaming(element, newName, allRenames)

        (element as? PhpClass)?.let {
            val originTraitClassName = it.fqn.getClassNameFromFqn()

            // If the FQN yields HasTags and newName is HasLabels, a static bootHasTags maps to
            // bootHasLabels.
            it.findOwnMethodByName("boot${originTraitClassName}")?.let { method ->
                if (method.isStatic)
                    allRenames[method] = "boot$newName"
            }

            it.findOwnMethodByName("initialize${originTraitClassName}")?.let { method ->
                allRenames[method] = "initialize$newName"
            }
        }
    }
}
