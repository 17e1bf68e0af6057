/*
 * Groups the places an Eloquent model can navigate to under one related-element type, wrapping
 * live PHP classes, class names or files. The companion factories pick the wrapper for each input.
 * Each wrapper can resolve to a PSI element at once with getNavigatable, or turn into a storable
 * form through toStorable. The storable form keeps only a class name object or a file path. It
 * resolves back later through the settings' PHP index, file system and project, giving null when
 * the lookup fails.
 */
package com.selvotec.plugin.eloquent.relatedClasses

import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Pairs one relation type with its targets; the list is empty when a factory gets an empty list.
 */
class EloquentModelRelatedElements(
    val type: EloquentModelRelatedType,
    val elements: List<NavigatableElement>,
) {
    companion object {
        fun createFromClass(type: EloquentModelRelatedType, phpClass: PhpClass) = EloquentModelRelatedElements(
            type,
            listOf(PhpClassNavigatableElement(phpClass))
        )

        fun createFromClassList(type: EloquentModelRelatedType, phpClasses: List<PhpClass>) =
            EloquentModelRelatedElements(
                type,
                phpClasses.map { PhpClassNavigatableElement(it) }
            )

        fun createFromFqn(type: EloquentModelRelatedType, classFqn: Fqn) = EloquentModelRelatedElements(
            type,
            listOf(FqnNavigatableElement(classFqn))
        )

        fun createFromFqnList(type: EloquentModelRelatedType, classFqn: List<Fqn>) = EloquentModelRelatedElements(
            type,
            classFqn.map { FqnNavigatableElement(it) }
        )

        fun createFromFiles(type: EloquentModelRelatedType, psiFiles: List<PsiFile>) = EloquentModelRelatedElements(
            type,
            psiFiles.map { PsiFileNavigatableElement(it) }
        )
    }

    /**
     * Live form of a target; toStorable gives a form that holds no PSI element, only data to find
     * it again.
     */
    interface NavigatableElement {
        fun getNavigatable(settings: LaravelIdeaSettings): NavigatablePsiElement?
        fun toStorable(): StorableNavigatableElement
    }

    private class PhpClassNavigatableElement(private val phpClass: PhpClass) : NavigatableElement {
        override fun getNavigatable(settings: LaravelIdeaSettings): NavigatablePsiElement = phpClass
        /**
         * Keeps only the class's name object, so the stored entry is found again through the PHP
         * index rather than by holding the class.
         */
        override fun toStorable(): StorableNavigatableElement = PhpClassFqnStorableNavigatableElement(phpClass.getFqnObject())
    }

    private class FqnNavigatableElement(private val fqn: Fqn) : NavigatableElement {
        /**
         * Looked up on every call, so it gives null whenever the index finds no matching class.
         */
        override fun getNavigatable(settings: LaravelIdeaSettings): NavigatablePsiElement? =
            settings.phpIndex.getClassByFQNFiltered(fqn)

        override fun toStorable(): StorableNavigatableElement = PhpClassFqnStorableNavigatableElement(fqn)
    }

    private class PsiFileNavigatableElement(private val psiFile: PsiFile) : NavigatableElement {
        override fun getNavigatable(settings: LaravelIdeaSettings): NavigatablePsiElement = psiFile
        override fun toStorable(): StorableNavigatableElement {
            // A file with no virtual file yields a null path, which later gives an empty name and
            // no navigation target.
            val path = psiFile.virtualFile?.path

            return PsiFileStorableNavigatableElement(path)
        }
    }

    interface StorableNavigatableElement {
        val name: String
        val tooltip: String?
            get() = null

        fun getNavigatable(settings: LaravelIdeaSettings): NavigatablePsiElement?
    }

    abstract class BaseStorableNavigatableElement : StorableNavigatableElement {
        /**
         * The text form is the short name, such as a class name or a file name without
         * directories.
         */
        override fun toString() = name
    }

    private class PhpClassFqnStorableNavigatableElement(private val fqn: Fqn) : BaseStorableNavigatableElement() {
        override val name
            get() = fqn.className

        override val tooltip
            get() = fqn.presentableFqn

        override fun getNavigatable(settings: LaravelIdeaSettings): NavigatablePsiElement? =
            settings.phpIndex.getClassByFQNFiltered(fqn)
    }

    private class PsiFileStorableNavigatableElement(private val path: String?) : BaseStorableNavigatableElement() {
        override val name
            get() = this.path?.substringAfterLast("/").orEmpty()

        override val tooltip
            get() = this.path

        override fun getNavigatable(settings: LaravelIdeaSettings): NavigatablePsiElement? {
            val path = this.path ?: return null

            // A missing file system or a file no longer at that path both give null.
            val virtualFile = settings.fileSystem?.findFileByPath(path) ?: return null
            return PsiManager.getInstance(settings.project).findFile(virtualFile)
        }
    }
}
