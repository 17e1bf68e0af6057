/*
 * Provides Twig completion and go-to-declaration for view variables and their members, with every
 * request routed through availableVariables. When the caret sits inside an a.b.c chain, the
 * identifiers before it are resolved one link at a time. Resolution starts from the PHP type
 * recorded for the view's variable and continues through class members, and the last type's
 * members are offered. Otherwise the list holds the variables passed to the view, the loop
 * variables of enclosing for tags and the predefined entries. Loop variables are stored as
 * identifier chains whose last element carries an '@' suffix, and that suffix makes member
 * resolution use the collection's item type.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.descendants
import com.intellij.psi.util.getElementType
import com.intellij.psi.util.parentsOfType
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.twig.TwigTokenTypes
import com.jetbrains.twig.elements.TwigElementTypes
import com.jetbrains.twig.elements.TwigForStatement
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getPublicMethods
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.twig.TwigCompletionContext
import com.selvotec.plugin.twig.helpers.collectedType
import com.selvotec.plugin.twig.helpers.decollectIf
import com.selvotec.plugin.twig.helpers.isTypedCollection
import com.selvotec.plugin.twig.helpers.TypedElement
import com.selvotec.plugin.twig.helpers.TypedParameter
import com.selvotec.plugin.views.usages.PhpViewUsages
import com.selvotec.plugin.views.usages.ViewUsages
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.addSuffix

class ViewVariablesCompletion : TwigCompletion {
    companion object {
        val INSTANCE = ViewVariablesCompletion()

        /**
         * Appended at the end of every list that currentScopeVariablesList builds once it passes
         * its early returns: errors is typed as MessageBag and loop as stdClass.
         */
        val predefined = listOf(
            TypedElement(name = "errors", parameters = emptyList(), returnType = PhpType().add("\\Illuminate\\Support\\MessageBag")),
            TypedElement(name = "loop", parameters = emptyList(), returnType = PhpType().add("\\stdClass")),
        )
    }

    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        set.addAllElements(getLookupElements(context))
    }

    /**
     * Keeps the available variables named exactly like the called function and converts their
     * return types to class names. It then returns the navigation element of every PHP element
     * indexed under those names, so an unknown name gives an empty array.
     */
    override fun goTo(context: TwigCompletionContext): Array<PsiElement> {
        val phpIndex = PhpIndex.getInstance(context.project)
        return availableVariables(context)
            .filter { it.name == context.calledFunction }
            .flatMap { it.returnType.getConvertedTypes(context.project) }
            .flatMap { phpIndex.getAnyByFQN(it) }
            .map { it.navigationElement }
            .toTypedArray()
    }

    /**
     * Returns null when the containing file has no virtual file. originalFile is used so that a
     * completion copy of the template maps back to the real file before the project views name it.
     */
    private fun getViewName(psiElement: PsiElement): String? {
        val project = psiElement.project
        val settings = LaravelIdeaSettings.getInstance(project);
        val projectViews = settings.moduleSystem.projectViews
        val virtualFile = psiElement.containingFile.originalFile.virtualFile ?: return null

        return projectViews.getViewName(virtualFile)
    }

    /**
     * Collects the text of every IDENTIFIER token under the context's parent, the parent included,
     * in tree order. For user.profile.na this gives [user, profile, na], and objectMembersList
     * drops the last one as the identifier being typed.
     */
    private fun getIdentifiersChain(context: TwigCompletionContext) =
        context.parent
            .descendants(withSelf = true) { true }
            .filter { it.getElementType() === TwigTokenTypes.IDENTIFIER }
            .map { it.text }
            .toList()

    /**
     * Returns null outside a deep object context or for an unnamed view, which makes
     * availableVariables fall back to scope variables. Once a chain is being resolved, failures
     * return an empty list instead, so top-level variables are never mixed into member completion.
     */
    private fun objectMembersList(context: TwigCompletionContext): List<TypedElement>? {
        if (!context.isInDeepObjectContext) return null

        val viewName = getViewName(context.element) ?: return null

        // We will process previous pre-identifiers (i.e. get chain of tokens 'a.b.c')
        val prevIdentifiers = getIdentifiersChain(context).dropLast(1)

        // Replace prevIdentifiers pre-first element with resolved scope (for, etc) variables
        val currentScopeVars = listCurrentScopeVars(getForeachScopes(context.element))
        // A name found in the scope map is replaced by its whole chain. With {post: [user,
        // posts@]}, the list [post, title] becomes [user, posts@, title]. Names missing from the
        // map, or mapped to null, stay as they are.
        val prevIdentifiersCresolved = prevIdentifiers.flatMap { currentScopeVars[it] ?: listOf(it) }

        // Getting resolved chain type
        val parentType = getChainResolvedType(viewName, context.project, prevIdentifiersCresolved) ?: return emptyList();

        // Getting type chain children (~chained variables)
        if (!parentType.hasChildren()) return emptyList()

        return resolveObjectChildren(parentType, context.project)
    }

    /**
     * Builds candidates for each class resolved from the parent's converted types. Eloquent model
     * fields and relations come first when eloquentInfo is available, then public methods, then
     * public fields. Duplicates across classes are kept, and null is returned only when the parent
     * reports no children.
     */
    private fun resolveObjectChildren(parent: TypedElement, project: Project,  withDecollection: Boolean = false): List<TypedElement>? {
        if (!parent.hasChildren()) return null

        // Get list of possible resolved completion types
        var phpIndex = PhpIndex.getInstance(project)
        val parentType = parent.returnType.getConvertedTypes(project)
        val def = parentType.flatMap { phpIndex.getClassesByFQN(it) }

        val options = linkedListOf<TypedElement>()

        // If it has at least one eloquent model it add its relation and fields
        def.forEach {
            if (it.isEloquentModel()) {
                it.eloquentInfo()?.let { eloquentInfo ->
                    eloquentInfo.fields.forEach {
                        options.add(
                            TypedElement(
                                name = it.name,
                                parameters = emptyList(),
                                returnType = PhpType().add(it.type.toString())
                            )
                        )
                    }

                    eloquentInfo.relations.forEach {
                        options.add(TypedElement(it.value.name, parameters = emptyList(), returnType = it.value.type))
                    }
                }
            }

            it.getPublicMethods().forEach { method ->
                options.add(
                    TypedElement(
                        name = method.name,
                        parameters = method.parameters.map { TypedParameter(it) },
                        returnType = method.type,
                        method = true
                    )
                )
            }

            it.fields.filter { it.modifier.isPublic }.forEach {
                options.add(
                    TypedElement(
                        name = it.name,
                        parameters = emptyList(),
                        returnType = it.type,
                        method = false
                    )
                )
            }
        }

        // filter produces a separate list first, so the '@' twins are added after the scan and are
        // not examined again. A twin such as posts@ is typed with the item type of posts.
        if (withDecollection) {
            options
                .filter { it.returnType.isTypedCollection(project) }
                .forEach {
                    options.add(
                        TypedElement(
                            name = it.name.addSuffix('@'),
                            parameters = it.parameters,
                            returnType = it.returnType.collectedType(project),
                            method = it.method
                        )
                    )
                }
        }

        return options
    }

    /**
     * A child ending in '@' requests the decollected twins, so posts@ matches the twin built from
     * posts. The first candidate with exactly that name wins, and no match gives null.
     */
    private fun getChildType(parent: TypedElement, child: String, project: Project): TypedElement? {
        // Chain-decollect operator '@'
        val decollect = child.endsWith("@")
        val children = resolveObjectChildren(parent, project, withDecollection = decollect) ?: return null

        return children.firstOrNull { it.name == child }
    }

    /**
     * The first identifier must be a view variable recorded in PHP usages, and each later one must
     * be a member of the type before it. Any missing link returns null. [items@, owner] resolves
     * items to its item type, then to that type's owner member.
     */
    private fun getChainResolvedType(viewName: String, project: Project, prevIdentifiers: List<String>): TypedElement? {
        val startingVariable = prevIdentifiers.firstOrNull() ?: return null
        var resolvedType = getScopeVariableByName(project, viewName, startingVariable) ?: return null

        for (identifier in prevIdentifiers.drop(1)) {
            resolvedType = getChildType(resolvedType, identifier, project) ?: return null
        }

        return resolvedType
    }

    /**
     * The result lists variables passed to the view first, then for-loop variables, then the
     * predefined entries. Passed names that no usage file types are skipped.
     */
    private fun currentScopeVariablesList(context: TwigCompletionContext): List<TypedElement> {
        val viewName = getViewName(context.element) ?: return emptyList()
        if (!context.isValidPosition()) return emptyList()

        val variablesList = linkedListOf<TypedElement>()

        ViewUsages.getViewPossibleVariables(context.project, viewName).forEach {
            val scopeVariable = getScopeVariableByName(context.project, viewName, it)
            if (scopeVariable != null)
                variablesList.add(scopeVariable)
        }

        val resolvedVariablesList = listCurrentScopeVars(getForeachScopes(context.element))


        // consolidation
        for (k in resolvedVariablesList.keys) {
            val parents = resolvedVariablesList[k] ?: continue
            val typechain = parents.flatMap { stype -> resolvedVariablesList[stype] ?: listOf(stype) }
            resolvedVariablesList[k] = typechain
        }

        // A null chain marks the first child of a for tag that has more than two children, typed
        // int|string. A chain that cannot be resolved still yields the variable, just with an
        // empty type.
        val scopedVars = resolvedVariablesList.map { (k,v) ->
            if (v == null) return@map TypedElement(k, parameters = emptyList(), returnType = PhpType().add("\\int").add("\\string"))

            val resolvedType = getChainResolvedType(viewName, context.project, v.toList())
            if (resolvedType != null) return@map TypedElement(k, parameters = resolvedType.parameters, returnType = resolvedType.returnType, method = resolvedType.method )

            return@map TypedElement(k, parameters = emptyList(), returnType = PhpType.EMPTY)
        }

        return variablesList + scopedVars + predefined
    }

    /**
     * Gets the current scope typed variables in twig file
     * @return MutableMap<VariableNameSuffixed, MutableList<TypeChain> or null if simple types>
     */
    private fun listCurrentScopeVars(scopes: List<PsiElement>): MutableMap<String, List<String>?> {
        // Scopes arrive in getForeachScopes order, nearest enclosing loop first, and each one
        // expands earlier entries as soon as it is added. A later scope overwrites an earlier
        // entry with the same variable name.
        val resolvedVariablesList = mutableMapOf<String, List<String>?>()

        scopes.forEach {
            val elements = it.children.toList()
            // The last child of the for tag is read as the iterated expression, and the child
            // before it as the loop variables. for post in user.posts gives the chain [user,
            // posts], which then becomes [user, posts@].
            val itermember = elements.last()
            val iterchain = itermember
                .descendants { true }
                .filter { it.getElementType() === TwigTokenTypes.IDENTIFIER }
                .map { it.text }
                .toMutableList()


            val iterators = elements[elements.lastIndex-1]
                .descendants { true }
                .filter { it.getElementType() === TwigTokenTypes.IDENTIFIER }
                .map { it.text }

            if (iterchain.isNotEmpty()) iterchain[iterchain.lastIndex] = iterchain[iterchain.lastIndex].addSuffix('@')

            // The first identifier in the loop-variable child names the map entry that holds the
            // chain.
            val varname = iterators.first().toString()

            resolvedVariablesList[varname] = iterchain.toList()

            // consolidation
            for (k in resolvedVariablesList.keys) {
                val parents = resolvedVariablesList[k] ?: continue
                val typechain = parents.flatMap { stype -> resolvedVariablesList[stype] ?: listOf(stype) }
                resolvedVariablesList[k] = typechain
            }

            if (elements.size > 2) {
                // if there is an index present than define it as int type
                // mark as simple type (null)
                resolvedVariablesList[elements.first().text] = null
            }
        }

        return resolvedVariablesList
    }

    private fun availableVariables(context: TwigCompletionContext): List<TypedElement> {
        // Only proceeds when the context accepts all earlier identifiers. The member list is tried
        // first, and its null result selects the scope variable list.
        if (!context.allPrevIdentifiersValid()) return emptyList();

        return objectMembersList(context) ?: currentScopeVariablesList(context)
    }

    private fun getLookupElements(context: TwigCompletionContext): List<LookupElement> =
            availableVariables(context).map { it.toLookupElement() }

    /**
     * The '@' is stripped only for the lookup key view|var, and the first usage file containing
     * that key wins. The returned element keeps the suffixed name, and its type is decollected
     * when the suffix is present.
     */
    private fun getScopeVariableByName(project: Project, viewName: String, varNamePrefixed: String): TypedElement? {
        val varName = varNamePrefixed.trimEnd('@')

        PhpViewUsages.getUsagePhpFiles(viewName, project).forEach { phpFile ->
            val types = PhpViewUsages.getFileVariableTypes(phpFile)

            if (!types.containsKey("$viewName|$varName")) return@forEach
            val type = types["$viewName|$varName"] ?: return@forEach

            return TypedElement(
                name = varNamePrefixed,
                parameters = emptyList(),
                returnType = type.decollectIf(varNamePrefixed.endsWith('@'), project)
            )
        }

        return null
    }

    /**
     * Walks up the enclosing TwigForStatement nodes, excluding the element itself, and takes their
     * FOR_TAG children. The nearest loop comes first.
     */
    private fun getForeachScopes(psiElement: PsiElement) = psiElement
        .parentsOfType<TwigForStatement>(withSelf = false)
        .flatMap { it.children.filter { it.getElementType() === TwigElementTypes.FOR_TAG } }
        .toList()
}
