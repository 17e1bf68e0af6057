/*
 * Supplies Twig completions for bare identifiers. View variables are always offered first. Unless
 * the cursor is in a deep object context, a fixed, shared list of references to Laravel classes,
 * helper functions and facades is then turned into lookup hints. Go-to resolves the same list
 * against the PHP index for the function being called, so completion and navigation stay
 * consistent.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.twig.TwigCompletionContext
import com.selvotec.plugin.twig.TwigService
import com.selvotec.plugin.twig.completions.references.ClassMethodReference
import com.selvotec.plugin.twig.completions.references.CompletionReference
import com.selvotec.plugin.twig.completions.references.FacadeCompletionReference
import com.selvotec.plugin.twig.completions.references.FunctionCompletionReference
import com.selvotec.plugin.twig.completions.references.HardcodedCompletionReference
import com.selvotec.plugin.twig.completions.references.ParameterHint
import com.selvotec.plugin.twig.helpers.LookupHint
import icons.LaravelIcons

class IdentifiersCompletion : TwigCompletion {
    /**
     * The shared view-variables provider; its results are added before any identifier hints.
     */
    private val variablesCompletion = ViewVariablesCompletion.INSTANCE

    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        variablesCompletion.complete(context, set)

        // In a deep object position, only the view variables added above are offered, and the
        // global identifiers are skipped.
        if (context.isInDeepObjectContext) return

        // If the Twig service is unavailable, the set keeps only the view variables.
        val ts = TwigService.getInstance(context.project) ?: return
        // Hints are built from the shared completions list under the "identifiers" key; a null
        // result again leaves only the variables.
        val elements = ts.getLookupHints("identifiers", false, completions) ?: return
        set.addAllElements(elements.map { it.toLookupElement() })
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement> {
        val phpIndex = PhpIndex.getInstance(context.project)
        // Each reference may return null, which mapNotNull drops, or a collection of targets;
        // these are flattened into one array, which is empty when no reference matches the called
        // function.
        return completions.mapNotNull { it.getGoToTarget(context.calledFunction, phpIndex) }.flatten().toTypedArray()
    }

    companion object {
        /**
         * Single shared instance used by callers instead of constructing new providers.
         */
        val INSTANCE = IdentifiersCompletion()

        /**
         * Spell checking is suppressed because the Twig names and class paths below are not
         * dictionary words.
         */
        @Suppress("SpellCheckingInspection")
        private val completions = listOf<CompletionReference>(
            ClassMethodReference("config_has", "\\Illuminate\\Config\\Repository", "has"),
            ClassMethodReference("config_get", "\\Illuminate\\Config\\Repository", "get"),
            ClassMethodReference("config", "\\Illuminate\\Config\\Repository", "get"),

            ClassMethodReference("trans", "\\Illuminate\\Contracts\\Translation\\Translator", "get"),
            ClassMethodReference("trans_choice", "\\Illuminate\\Contracts\\Translation\\Translator", "choice"),

            ClassMethodReference("auth_check", "\\Illuminate\\Contracts\\Auth\\Guard", "check"),
            ClassMethodReference("auth_guest", "\\Illuminate\\Contracts\\Auth\\Guard", "guest"),
            ClassMethodReference("auth_user", "\\Illuminate\\Contracts\\Auth\\Guard", "user"),
            ClassMethodReference("auth_guard", "\\Illuminate\\Auth\\AuthManager", "guard"),

            ClassMethodReference("input_get", "\\Illuminate\\Http\\Request", "input"),
            ClassMethodReference("input_old", "\\Illuminate\\Http\\Request", "old"),
            ClassMethodReference("input_has", "\\Illuminate\\Http\\Request", "has"),

            ClassMethodReference("old", "\\Illuminate\\Http\\Request", "old"),

            FunctionCompletionReference("csrf_field", "\\csrf_field"),
            FunctionCompletionReference("csrf_token", "\\csrf_token"),
            FunctionCompletionReference("method_field", "\\method_field"),

            ClassMethodReference("session", "\\Illuminate\\Contracts\\Session\\Session", "get"),
            ClassMethodReference("session_get", "\\Illuminate\\Contracts\\Session\\Session", "get"),
            ClassMethodReference("session_has", "\\Illuminate\\Contracts\\Session\\Session", "has"),
            ClassMethodReference("session_pull", "\\Illuminate\\Contracts\\Session\\Session", "pull"),

            ClassMethodReference("can", "\\Illuminate\\Contracts\\Auth\\Access\\Gate", "check"),

            FacadeCompletionReference("str_", "\\Illuminate\\Support\\Str"),

            ClassMethodReference("action", "\\Illuminate\\Routing\\UrlGenerator", "action"),
            ClassMethodReference("route", "\\Illuminate\\Routing\\UrlGenerator", "route"),
            ClassMethodReference("route_has", "\\Illuminate\\Routing\\Router", "has"),

            ClassMethodReference("asset", "\\Illuminate\\Routing\\UrlGenerator", "asset"),
            ClassMethodReference("secure_asset", "\\Illuminate\\Routing\\UrlGenerator", "secureAsset"),
            ClassMethodReference("url", "\\Illuminate\\Routing\\UrlGenerator", "to"),
            ClassMethodReference("secure_url", "\\Illuminate\\Routing\\UrlGenerator", "secure"),
            FacadeCompletionReference("url_", "\\Illuminate\\Routing\\UrlGenerator"),

            FunctionCompletionReference("head", "\\head"),
            FunctionCompletionReference("last", "\\last"),

            FunctionCompletionReference("mix", "\\mix"),
            FunctionCompletionReference("elixir", "\\elixir"),

            HardcodedCompletionReference(dump_fn_hint),
            FunctionCompletionReference("app", "\\app")
        )

        /**
         * This is a computed getter with no backing field, so the completions initializer above
         * can use it even though it is declared later; each access builds a new hint.
         */
        private val dump_fn_hint: LookupHint
            get() = LookupHint("dump", listOf(ParameterHint("var", "", "", false)), "", LaravelIcons.phpMethod, false)
    }
}
