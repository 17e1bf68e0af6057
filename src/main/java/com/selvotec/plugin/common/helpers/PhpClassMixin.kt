/*
 * Ensures a PHP class's doc comment carries an `@mixin` tag for the given class name. With no doc
 * comment, it builds a new one and places it, plus a newline, before the class. Otherwise it
 * rebuilds the existing comment as text with the tag appended, then swaps the rebuilt comment in
 * for the old one.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getClassNameFromFqn

fun PhpClass.addOrReplaceMixin(mixinClassName: String) {
    val docComment = this.getDocComment()
    if (docComment == null) {
        PhpPsiElementFactory.createFromText(
            project,
            PhpDocComment::class.java,
            """
            /**
             * @mixin $mixinClassName
             */
            """.trimIndent()
        )
            ?.let {
                this.parent.addBefore(it, this)
                // Put a new line between the doc comment and the class
                PhpPsiElementFactory.createNewLine(project)?.let { newLine ->
                    this.parent.addBefore(newLine, this)
                }
            }
    } else {
        val mixins = docComment.getTagElementsByName("@mixin")
            .mapNotNull { PsiTreeUtil.findChildOfType(it, PhpDocType::class.java) }
        // The name that `getClassNameFromFqn` derives from each existing tag's type is compared
        // with the argument as given, and a match stops all editing.
        if (mixins.any { it.fqn.getClassNameFromFqn() == mixinClassName }) {
            return
        }
        val docCommentText = docComment.text

        // A comment without tags gets an empty `*` line first, which keeps the description apart
        // from the new tag.
        val additionalLine =
            if (PsiTreeUtil.collectElementsOfType(docComment, PhpDocTag::class.java).isEmpty()) {
                "* \n "
            } else {
                ""
            }
        val additionalSpace = if (docCommentText[docCommentText.length - 4] == '\n') {
            ""
        } else {
            "\n "
        }

        val newDocCommentText =
            docCommentText.substring(0, docCommentText.length - 2) + additionalSpace + additionalLine + "* @mixin " + mixinClassName + "\n */"

        PhpPsiElementFactory.createFromText(
            project,
            PhpDocComment::class.java,
            newDocCommentText
        )?.let { newDocComment ->
            docComment.replace(newDocComment)
        }
    }
}
