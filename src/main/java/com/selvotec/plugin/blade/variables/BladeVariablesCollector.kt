/*
 * Reports variable names found in a Blade view to a callback, with the element, a write flag and
 * an offset. A Blade file is read through its PHP view and then through its injection hosts. A
 * markup file is read through its attribute values. Both paths use VariablesCollectVisitor. The
 * companion resolves PHP types for the elements reported.
 */
package com.selvotec.plugin.blade.variables

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.resolve.types.PhpType

/**
 * calculateOffsets only affects injected code. The PHP view path always passes the element's own
 * textOffset.
 */
class BladeVariablesCollector(
    private val calculateOffsets: Boolean = false,
    private val visitor: (name: String, element: PsiElement, isAssignOp: Boolean, offset: Int) -> Unit,
) {
    fun collectFromBladeFile(bladeFile: BladeFileImpl) {
        bladeFile.viewProvider.getPsi(PhpLanguage.INSTANCE)?.let { psi ->
            if (psi is PhpFile) {
                psi.accept(VariablesCollectVisitor { name, element, isAssignOp ->
                    visitor.invoke(name, element, isAssignOp, element.textOffset)
                })
            }
        }

        // [blade injections]
        val injectedLanguageManager = InjectedLanguageManager.getInstance(bladeFile.project)
        for (host in PsiTreeUtil.findChildrenOfType(bladeFile, BladePsiLanguageInjectionHost::class.java)) {
            processHost(injectedLanguageManager, host, bladeFile)
        }
    }

    fun collectFromXmlAttributeValues(xmlFile: PsiFile) {
        val injectedLanguageManager = InjectedLanguageManager.getInstance(xmlFile.project)
        for (attributeValue in PsiTreeUtil.findChildrenOfType(xmlFile, XmlAttributeValue::class.java)) {
            processHost(injectedLanguageManager, attributeValue, xmlFile)
        }
    }

    private fun processHost(
        injectedLanguageManager: InjectedLanguageManager,
        host: PsiElement,
        file: PsiFile,
    ) {
        val injections = injectedLanguageManager.getInjectedPsiFiles(host)
        if (injections.isNullOrEmpty()) return
        // Only the first injected file is visited, and only if it is PHP. Otherwise this host
        // reports nothing.
        val phpFile = injections.first().first as? PhpFile ?: return

        if (calculateOffsets) {
            val startOffset = host.textOffset
            // Builds anchor pairs of (offset of an element in its injected file, host file offset
            // of the same place). For example, a host at 100 with a range starting at 5 gives 106;
            // if the element found there starts at injected offset 0, the pair is (0, 106).
            val offsets = injections
                .mapNotNull { it.second }
                .mapNotNull {
                    // shifted by one to get correct offsets in attributes with string values
                    val offset = startOffset + it.startOffset + 1

                    injectedLanguageManager
                        .findInjectedElementAt(file, offset)
                        ?.let { element -> Pair(element.textOffset, offset) }
                }
                .sortedBy { it.first }

            phpFile.accept(VariablesCollectVisitor { name, element, isAssignOp ->
                val offset = element.textOffset
                // Continuing the example, a variable at injected offset 12 uses (0, 106) and is
                // reported at 12 - 0 + 106 = 118.
                val phpOffset = offsets.lastOrNull { it.first <= offset }

                // Elements that lie before every anchor are not reported at all.
                if (phpOffset != null) {
                    visitor.invoke(
                        name,
                        element,
                        isAssignOp,
                        offset - phpOffset.first + phpOffset.second,
                    )
                }
            })
        } else {
            phpFile.accept(VariablesCollectVisitor { name, element, isAssignOp ->
                visitor.invoke(
                    name,
                    element,
                    isAssignOp,
                    0,
                )
            })
        }
    }

    companion object {
        /**
         * Returns true for array hash entries and for anything without a PHP type, so a plain
         * Variable gives false.
         */
        fun isElementFromProps(element: PsiElement): Boolean {
            return element is ArrayHashElement || element !is PhpTypedElement
        }

        fun getVariableTypeFromElement(
            element: PsiElement,
            defaultType: PhpType,
            preventRecursionElement: Variable? = null,
        ): PhpType {
            // ArrayHashElement and Variable are tested before the broader typed and PSI cases. A
            // hash entry uses a preceding @var type first, then its value's type, then the
            // default.
            return when (element) {
                is ArrayHashElement -> {
                    tryToFindPhpDocType(element)
                        ?: (element.value as? PhpTypedElement)?.type
                        ?: defaultType
                }

                is Variable -> {
                    // If this variable is the one being resolved, the default is returned instead
                    // of its own type, so a lookup cannot feed back into itself.
                    if (element != preventRecursionElement)
                        element.type
                    else
                        defaultType
                }

                is PhpTypedElement -> {
                    element.type
                }

                is PhpPsiElement -> {
                    tryToFindPhpDocType(element) ?: defaultType
                }

                else -> {
                    defaultType
                }
            }
        }

        fun getVariableTypeFromArrayHash(
            element: PsiElement,
            defaultType: PhpType,
        ): PhpType? {
            // Works like getVariableTypeFromElement but has no Variable or typed branches. A null
            // result means the element is not PHP PSI.
            return when (element) {
                is ArrayHashElement -> {
                    tryToFindPhpDocType(element)
                        ?: (element.value as? PhpTypedElement)?.type
                        ?: defaultType
                }

                is PhpPsiElement -> {
                    tryToFindPhpDocType(element) ?: defaultType
                }

                else -> {
                    null
                }
            }
        }

        private fun tryToFindPhpDocType(element: PhpPsiElement): PhpType? {
            // Only the immediately preceding sibling is checked. A doc comment without @var gives
            // null.
            val prevDoc = element.prevPsiSibling
            if (prevDoc is PhpDocComment) {
                return prevDoc.varTag?.type
            }
            return null
        }
    }
}
