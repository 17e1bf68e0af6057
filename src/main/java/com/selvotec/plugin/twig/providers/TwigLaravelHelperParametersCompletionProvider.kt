/*
 * Resolves which Twig helper call a caret element sits in and chooses the completion source for
 * its argument. getCompletionContext finds the enclosing function call or file-reference tag and
 * records the called function's name. getCompletion maps that name, or the tag kind, to a shared
 * completion instance. getGotoTargets chains both steps and asks the chosen completion for
 * navigation targets, so completion and navigation use the same lookup.
 */
package com.selvotec.plugin.twig.providers

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.childrenOfType
import com.intellij.psi.util.elementType
import com.intellij.psi.util.parents
import com.jetbrains.twig.TwigTokenTypes
import com.jetbrains.twig.elements.TwigCompositeElementType
import com.jetbrains.twig.elements.TwigElementTypes
import com.selvotec.plugin.twig.TwigCompletionContext
import com.selvotec.plugin.twig.completions.AssetsCompletion
import com.selvotec.plugin.twig.completions.ConfigCompletion
import com.selvotec.plugin.twig.completions.MixAssetsCompletion
import com.selvotec.plugin.twig.completions.RouteNamesCompletion
import com.selvotec.plugin.twig.completions.TwigCompletion
import com.selvotec.plugin.twig.completions.TwigGateNamesCompletion
import com.selvotec.plugin.twig.completions.TwigTranslationsCompletion
import com.selvotec.plugin.twig.completions.ViewNamesCompletion
import com.selvotec.plugin.twig.completions.ViteAssetsCompletion

class TwigLaravelHelperParametersCompletionProvider : AutocompleteProvider {
    override fun getCompletionContext(sourceElement: PsiElement): TwigCompletionContext? {
        val parent = sourceElement.parent?.elementType as TwigCompositeElementType
        val targetElement = when {
            // A direct argument of a function call or of a file-reference tag uses that parent as
            // the target.
            parent == TwigElementTypes.FUNCTION_CALL || parent in TwigElementTypes.TAGS_WITH_FILE_REF -> {
                sourceElement.parent
            }

            // Inside an array literal argument, such as route('x', ['id' => 1]), the target is the
            // nearest enclosing function call; if there is none, the method returns null.
            parent == TwigElementTypes.ARRAY_VALUE -> {
                lookBackForParentOfType(
                    TwigElementTypes.FUNCTION_CALL,
                    sourceElement.parent,
                )
            }

            else -> {
                null
            }
        } ?: return null

        // The first identifier child is taken as the function name; an empty string matches none
        // of the name lists below.
        val calledFuncName = targetElement.childrenOfType<PsiElement>()
            .find { it.elementType == TwigTokenTypes.IDENTIFIER }
            ?.text
            ?: ""

        val project = sourceElement.project

        return TwigCompletionContext(
            element = sourceElement,
            project = project,
            parent = targetElement,
            calledFunction = calledFuncName
        )
    }

    override fun getGotoTargets(sourceElement: PsiElement): Array<PsiElement>? {
        // Returns null when the element is not a helper argument or when the function has no
        // completion source.
        val completionContext = getCompletionContext(sourceElement) ?: return null
        val completions = getCompletion(completionContext) ?: return null
        return completions.goTo(completionContext)
    }

    override fun getCompletion(context: TwigCompletionContext): TwigCompletion? {
        // Tags are checked before the function name, so a file-reference tag always gets view
        // names.
        if (context.parent.elementType in TwigElementTypes.TAGS_WITH_FILE_REF) {
            return ViewNamesCompletion.INSTANCE
        }

        val calledFunction = context.calledFunction

        // For example, calledFunction "trans_choice" matches only translationFunctions and yields
        // TwigTranslationsCompletion; an unlisted name yields null.
        return when {
            calledFunction in routeFunctionNames -> RouteNamesCompletion.INSTANCE
            calledFunction in configFunctionNames -> ConfigCompletion.INSTANCE
            calledFunction in assetFunctionNames -> AssetsCompletion.INSTANCE
            calledFunction in mixFunctionNames -> MixAssetsCompletion.INSTANCE
            calledFunction in viteAssetFunctions -> ViteAssetsCompletion.INSTANCE
            calledFunction in gateCheckFunctions -> TwigGateNamesCompletion.INSTANCE
            calledFunction in translationFunctions -> TwigTranslationsCompletion.INSTANCE
            else -> null
        }
    }

    private fun lookBackForParentOfType(type: IElementType, psiElement: PsiElement): PsiElement? {
        // parents(false) starts from the element's parent, so the element passed in is not itself
        // tested.
        return psiElement.parents(false)
            .firstOrNull { it.elementType == type }
    }


    /**
     * Returns navigation targets for the helper argument at the given element, or null if there are none.
     */
    fun getGotoDeclarationTargets(sourceElement: PsiElement): Array<PsiElement>? {
        return getGotoTargets(sourceElement)

    }

    companion object {
        val INSTANCE = TwigLaravelHelperParametersCompletionProvider()

        /**
         * The name lists share no entries, so each function name maps to exactly one completion in
         * getCompletion.
         */
        val routeFunctionNames = listOf("route", "route_has")
        val configFunctionNames = listOf("config", "config_get", "config_has")
        val assetFunctionNames = listOf("asset", "secure_asset")
        val mixFunctionNames = listOf("mix")
        val viteAssetFunctions = listOf("vite", "vite_asset")
        val gateCheckFunctions = listOf("can")
        val translationFunctions = listOf("trans", "trans_choice", "__")
    }
}
