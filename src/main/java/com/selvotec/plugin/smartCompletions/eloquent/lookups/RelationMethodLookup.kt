/*
 * Builds a code-completion entry that inserts an Eloquent relation method into a model class.
 * Subclasses supply the relation name, the extra argument code and the key. The base class turns
 * them into the list label, the match strings and the PHP method text. When the text is built, the
 * use-class inserter is fetched once and asked for both the return class and the related model, so
 * the names it returns are the ones written into the method.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.lookups.NewMethodLookup
import com.lorlalin.plugin_pack.strings.capitalize
import icons.LaravelIcons

abstract class RelationMethodLookup(
    protected val settings: LaravelIdeaSettings,
    protected val relationModelFqn: Fqn,
    private val returnClassFqn: Fqn,
    private val methodName: String,
) : NewMethodLookup() {
    /**
     * The lookup string joins the relation method to the capitalised relation name, so methodName
     * "hasMany" with relationName "posts" matches as "hasManyPosts".
     */
    override fun getLookupString() = methodName + relationName.capitalize()
    /**
     * Besides the joined lookup string, the entry also matches the bare relation name and
     * "publicFunction", so typing either of those finds it.
     */
    override fun getAllLookupStrings(): Set<String> = mutableSetOf(lookupString, relationName, "publicFunction")
    /**
     * This text is pasted straight after "::class" with no separator, so a non-empty value has to
     * bring its own leading comma, as in ", 'user_id'".
     */
    abstract val fieldsCode: String

    abstract val relationName: String
    abstract val idKey: String

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = "$relationName: ${methodName}(${relationModelFqn.className}::class)"
        presentation.icon = LaravelIcons.laravel
        presentation.typeText = relationModelFqn.presentableFqn
    }

    /**
     * Moves the caret one line down and 1000 columns right from where it stands after insertion,
     * aiming at the end of the return line.
     */
    override fun moveCaret(context: InsertionContext, insertingString: String) {
        context.editor.caretModel.moveCaretRelatively(1000, 1, false, false, true)
    }

    override fun getInsertingString(getUseClassInserter: () -> UseClassInserter): String {
        val insert = getUseClassInserter()
        // The return class is inserted only through the lambda handed to the settings, which
        // decides whether a return type hint is produced.
        val returnTypeHint = settings.codeGeneration.getReturnString { insert.insertFqn(returnClassFqn) }
        val relationModelClassName = insert.insertFqn(relationModelFqn)
        return "public function " + relationName + "()" + returnTypeHint + " {\n" +
                "        return \$this->" + methodName + "(" + relationModelClassName + "::class" + fieldsCode + ");\n" +
                "    }"
    }
}
