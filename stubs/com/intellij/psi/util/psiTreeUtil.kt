// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("PsiTreeUtilKt")

package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType

val PsiElement.elementType: IElementType?
    get() = PsiUtilCore.getElementType(this)

@JvmName("elementTypeOf")
fun PsiElement.getElementType(): IElementType? = PsiUtilCore.getElementType(this)

/**
 * For a PsiFile with withSelf false, this stub starts the sequence at the file's parent, while the
 * platform gives an empty sequence.
 */
fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> =
    generateSequence(if (withSelf) this else parent) { if (it is PsiFile) null else it.parent }

inline fun <reified T : PsiElement> PsiElement.parentsOfType(withSelf: Boolean = true): Sequence<T> =
    parents(withSelf).filterIsInstance<T>()

inline fun <reified T : PsiElement> PsiElement.findParentOfType(strict: Boolean = true): T? =
    PsiTreeUtil.getParentOfType(this, T::class.java, strict)

fun PsiElement.siblings(forward: Boolean = true, withSelf: Boolean = true): Sequence<PsiElement> {
    val step: (PsiElement) -> PsiElement? = { if (forward) it.nextSibling else it.prevSibling }
    return generateSequence(if (withSelf) this else step(this), step)
}

fun PsiElement.descendants(withSelf: Boolean = true, canGoInside: (PsiElement) -> Boolean = { true }): Sequence<PsiElement> =
    sequence {
        val root = this@descendants
        if (withSelf) yield(root)
        if (!canGoInside(root)) return@sequence
        var child = root.firstChild
        while (child != null) {
            yieldAll(child.descendants(true, canGoInside))
            child = child.nextSibling
        }
    }

inline fun <reified T : PsiElement> PsiElement.descendantsOfType(withSelf: Boolean = false): Sequence<T> =
    descendants(withSelf).filterIsInstance<T>()

inline fun <reified T : PsiElement> PsiElement.childrenOfType(): List<T> =
    PsiTreeUtil.getChildrenOfTypeAsList(this, T::class.java)
