/*
 * Separates interface dependencies from class dependencies, giving each kind an icon for popup
 * rows and a filter for candidate PHP classes.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import com.jetbrains.php.PhpIcons
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.isCoreStub
import com.selvotec.plugin.common.helpers.isNotStub
import javax.swing.Icon

enum class DependencyInjectionType {
    INTERFACE,
    CLASS;

    val icon: Icon
        get() = when (this) {
            INTERFACE -> PhpIcons.INTERFACE
            CLASS -> PhpIcons.CLASS
        }

    /**
     * Both filters drop stubs and core stubs and differ only on isInterface, so every non-stub
     * class passes exactly one of them.
     */
    fun collectionFilter(): (PhpClass) -> Boolean = when (this) {
        INTERFACE -> {
            { phpClass -> phpClass.isInterface && phpClass.isNotStub && !phpClass.isCoreStub }
        }

        CLASS -> {
            { phpClass -> !phpClass.isInterface && phpClass.isNotStub && !phpClass.isCoreStub }
        }
    }
}
