/*
 * Base for completion entries that insert an Eloquent query scope method. A setting picks one of
 * two styles. With attribute syntax the method is protected and gets a Scope attribute line.
 * Otherwise it is public and the subclass name carries the "scope" prefix. The template puts a
 * "<caret>" marker either after the method name or after the body, and moveCaret jumps to that
 * marker's offset, counted from the start of the insertion.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups.scope

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.useAttributeScopeSyntax
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.StringWithCaret
import com.selvotec.plugin.smartCompletions.lookups.NewMethodLookup
import icons.LaravelIcons

abstract class BaseNewEloquentScopeMethodLookup(private val settings: LaravelIdeaSettings) : NewMethodLookup() {
    /**
     * Read once, in the base constructor, which runs before the subclass property initialisers, so
     * subclasses can use it to choose their methodName.
     */
    protected val useAttributeOnScopes = settings.useAttributeScopeSyntax()
    protected val methodVisibilityModifier = if (useAttributeOnScopes) "protected" else "public"
    abstract val methodName: String
    /**
     * Default false: the caret goes to the end of the body line rather than after the name.
     */
    open fun putCaretAfterMethodName() = false
    override fun getLookupString(): String = methodName
    abstract val methodBody: String
    override fun renderElement(presentation: LookupElementPresentation) {
        val scopePrefix = if (useAttributeOnScopes) "#[Scope] " else ""
        presentation.itemText = "$scopePrefix${methodVisibilityModifier} function $methodName(\$query)"
        presentation.icon = LaravelIcons.laravel
    }

    override fun moveCaret(context: InsertionContext, insertingString: StringWithCaret) {
        context.editor.caretModel.moveToOffset(context.startOffset + insertingString.getCaretOffset())
    }
    override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret {
        return getInsertionTemplate(getUseClassInserter)
    }

    override fun getAllLookupStrings(): Set<String> {
        // For example, "protectedFunction" under attribute syntax, otherwise "publicFunction".
        val lookups = mutableSetOf(lookupString, "${methodVisibilityModifier}Function")
        if (useAttributeOnScopes) {
            lookups.add("scope")
            // An empty name is skipped so that "scope" is not added twice. A name such as "active"
            // adds "scopeactive" exactly as written, with no capitalisation.
            if (methodName.isNotEmpty()) {
                lookups.add("scope" + methodName)
            }
        }
        return lookups
    }

    private fun getInsertionTemplate(useClassInserter: () -> UseClassInserter): StringWithCaret {
        val insert = useClassInserter()
        val scopeAttribute = if (useAttributeOnScopes) {
            "#[${insert.insertFqn(EloquentSpecificClasses.eloquentScopeAttributeFqn)}]" + '\n'
        } else ""
        val builderClassName = insert.insertFqn(EloquentSpecificClasses.eloquentBuilderFqn)
        // One setting controls both the builder return type hint and the "return " keyword, so
        // either both are emitted or neither is.
        val returnTypeString = if (settings.codeGeneration.useReturnForEloquentScopes) {
            settings.codeGeneration.getReturnString(builderClassName)
        } else ""
        val returnString = if (settings.codeGeneration.useReturnForEloquentScopes) {
            "return "
        } else ""
        // Exactly one of these two markers is non-empty, so the template always holds a single
        // caret position.
        val afterMethodNameCaret = if (putCaretAfterMethodName()) "<caret>" else ""
        val afterMethodBodyCaret = if (!putCaretAfterMethodName()) "<caret>" else ""

        return StringWithCaret(
            "$scopeAttribute" +
                "$methodVisibilityModifier function $methodName$afterMethodNameCaret(${builderClassName} \$query)" +
                "$returnTypeString {\n" +
                "        $returnString$methodBody$afterMethodBodyCaret\n" +
                "    }"
        )
    }
}
