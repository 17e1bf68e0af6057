/*
 * Supplies Blade directive completions for positions in plain template text. Envoy.blade.php files
 * get only task, story and PHP code block pairs. Other files get built-in pairs, directives from
 * the dynamic config, and directives tied to the framework version. When smart directives are
 * enabled, they also get @foreach suggestions for plural variable names known to the current view.
 */
package com.selvotec.plugin.blade.completions

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.xml.XmlDocument
import com.intellij.psi.xml.XmlText
import com.intellij.psi.xml.XmlToken
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.completions.directivePairs.ErrorDirectiveLookup
import com.selvotec.plugin.blade.completions.directivePairs.IfElseEndLookup
import com.selvotec.plugin.blade.completions.directivePairs.StartEndTagLookup
import com.selvotec.plugin.blade.completions.directivePairs.VariableForeachLookup
import com.selvotec.plugin.blade.variables.getPreviousVariableNames
import com.selvotec.plugin.common.lookups.LookupWithTextAddition
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.envoy.Envoy
import com.selvotec.plugin.views.usages.ViewUsages
import com.lorlalin.plugin_pack.strings.singularize
import icons.LaravelIcons

class BladeDirectivePairsCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val token = parameters.position as? XmlToken ?: return
        val parent = token.parent
        // Only tokens lying directly in the document or in text get suggestions, so positions
        // inside tags and attributes are skipped.
        if (parent !is XmlDocument && parent !is XmlText) return

        // If the typed token already starts with @, the prefix is left empty so the inserted
        // directive does not carry a second @.
        val prefix = if (token.text.startsWith('@')) "" else "@"

        // The Envoy file returns early, so none of the regular directives below are offered there.
        if (token.containingFile?.name == "Envoy.blade.php") {
            result.addElement(StartEndTagLookup(prefix, "task"))
            result.addElement(StartEndTagLookup(prefix, "story"))
            for (name in Envoy.phpCodeBlockNames) {
                result.addElement(StartEndTagLookup(prefix, name, addBrackets = false))
            }
            return
        }

        // Pairs built with addBrackets = false are directives written without a parenthesised
        // argument.
        result.addElement(StartEndTagLookup(prefix, "if"))
        result.addElement(IfElseEndLookup(prefix))
        result.addElement(StartEndTagLookup(prefix, "foreach"))
        result.addElement(StartEndTagLookup(prefix, "for"))
        result.addElement(StartEndTagLookup(prefix, "auth", addBrackets = false))
        result.addElement(StartEndTagLookup(prefix, "can"))
        result.addElement(StartEndTagLookup(prefix, "guest", addBrackets = false))
        result.addElement(StartEndTagLookup(prefix, "section"))
        result.addElement(StartEndTagLookup(prefix, "push"))
        result.addElement(StartEndTagLookup(prefix, "php", addBrackets = false))

        result.addElement(ErrorDirectiveLookup(prefix))
        // This offers @error with its argument quotes and the closing @enderror as text around the
        // caret.
        result.addElement(LookupWithTextAddition("${prefix}error", "('", "')  @enderror", itemText = "@error() @enderror"))

        val project = token.project
        val settings = LaravelIdeaSettings.getInstance(project)

        // If-style directives from the dynamic config get bracketed start/end pairs. Script-style
        // directives below are added without brackets.
        for (directive in settings.dynamicConfig.bladeIfDirectives) {
            result.addElement(StartEndTagLookup(prefix, directive))
        }

        for (directive in settings.dynamicConfig.bladeScriptDirectives) {
            result.addElement(StartEndTagLookup(prefix, directive, addBrackets = false))
        }

        // @hasStack has no end directive of its own, so this pair closes with @endif.
        if (settings.frameworkVersion().hasHasStackDirective()) {
            result.addElement(StartEndTagLookup(prefix, "hasStack", "endif"))
        }

        // Each @method entry quotes its HTTP verb using the code generation quote setting.
        if (settings.frameworkVersion().hasMethodDirective()) {
            result.addElement(
                SimpleLookup("${prefix}method(${settings.codeGeneration.quote("PUT")})", LaravelIcons.blade)
            )
            result.addElement(
                SimpleLookup("${prefix}method(${settings.codeGeneration.quote("PATCH")})", LaravelIcons.blade)
            )
            result.addElement(
                SimpleLookup("${prefix}method(${settings.codeGeneration.quote("DELETE")})", LaravelIcons.blade)
            )
        }

        val bladeSettings = BladeSettings.getInstance(settings.project)
        // The comparison with true also covers a null settings instance, which disables smart
        // directives.
        if (bladeSettings?.completeSmartDirectives == true) {
            val views = settings.moduleSystem.projectViews
            // A missing file or view name ends completion here, after every directive above has
            // already been added.
            val name = views.getViewName(token.containingFile?.originalFile?.virtualFile ?: return) ?: return

            val bladeFile = token.containingFile.originalFile
            val viewVariables = ViewUsages.getViewPossibleVariables(token.project, name)
            val previousVariables = getPreviousVariableNames(token)
            val componentVariables = settings.bladeComponentManager?.getViewParameterCompletions(bladeFile, name) ?: emptyList()

            // Plural variable names get a @foreach suggestion over their singular form
            val variables = (viewVariables + previousVariables + componentVariables).distinct()
            for (variable in variables) {
                // Names not ending in s are skipped, along with the __errorArgs name.
                if (!variable.endsWith('s') || variable == "__errorArgs") continue
                val singular = variable.singularize()
                // Names that singularize to themselves are skipped. "users" becomes "user" and
                // yields a lookup built from both names.
                if (singular == variable) continue

                result.addElement(VariableForeachLookup(prefix, variable, singular))
            }
        }
    }
}
