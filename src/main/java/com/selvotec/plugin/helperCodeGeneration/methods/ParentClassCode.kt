/*
 * Holds the extends and implements clauses of a generated PHP class as an immutable value.
 * Factories fill in a parent or interfaces, addInterface returns an extended copy, and
 * getParentString renders the clauses.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getFqnObject

class ParentClassCode private constructor(private val parentClass: Fqn? = null, private val interfaces: List<Fqn> = emptyList()) {
    fun getParentString(classCode: ClassCode): String {
        // Each name goes through classCode.addFqn, which supplies the text written. With no parent
        // and no interfaces, the result is empty.
        return (parentClass?.let { " extends ${classCode.addFqn(it)}" } ?: "") + if (interfaces.isNotEmpty()) " implements ${interfaces.joinToString { classCode.addFqn(it) }}" else ""
    }

    fun addInterface(fqn: Fqn): ParentClassCode {
        return ParentClassCode(parentClass, interfaces + fqn)
    }

    companion object {
        fun createFromPhpClass(phpClass: PhpClass?): ParentClassCode {
            if (phpClass == null) {
                return ParentClassCode.EMPTY
            }

            // A PHP interface cannot be extended by a class, so it goes into the interface list.
            return if (phpClass.isInterface) {
                ParentClassCode(null, listOf(phpClass.getFqnObject()))
            } else {
                ParentClassCode(phpClass.getFqnObject())
            }
        }


        fun createClass(parentClass: Fqn?): ParentClassCode {
            return ParentClassCode(parentClass)
        }

        fun createClass(parentClass: String?): ParentClassCode {
            // Slashes become backslashes before normalization, so "App/Models/User" becomes
            // "App\Models\User".
            return ParentClassCode(parentClass?.let { Fqn(it.replace('/', '\\').getNormalizedNamespace()) })
        }

        fun createOneInterface(interfaceFqn: Fqn): ParentClassCode {
            return ParentClassCode(interfaces = listOf(interfaceFqn))
        }

        val EMPTY = ParentClassCode()
    }
}
